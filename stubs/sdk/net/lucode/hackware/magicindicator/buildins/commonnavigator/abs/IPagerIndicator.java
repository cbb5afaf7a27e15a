// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served by no registry): own code, called members only.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Stand-in for MagicIndicator's IPagerIndicator: draws under the title views of the navigator and
 * follows the selected page.
 */
public interface IPagerIndicator {

    /**
     * Replaces MagicIndicator's onPositionDataProvide; scroll callbacks are absent.
     */
    void onTitleViews(List<View> titleViews);

    void onPageSelected(int position);
}
