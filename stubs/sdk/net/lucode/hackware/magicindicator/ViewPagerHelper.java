// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served by no registry): own code, called members only.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for MagicIndicator's ViewPagerHelper: forwards the pager's page selection to the
 * indicator and starts it on the pager's current item.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // Forwards only selection; MagicIndicator's helper also forwards scrolling and scroll
        // state.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
