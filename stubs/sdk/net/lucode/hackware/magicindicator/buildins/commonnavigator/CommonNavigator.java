// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served by no registry): own code, called members only.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MagicIndicator's CommonNavigator: the adapter's title views in a horizontal title
 * container, the adapter's indicator drawn over the same area under the selected title.
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter mAdapter;
    private LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<View> mTitleViews = new ArrayList<>();
    private int mSelected;

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * Only stores the adapter: unlike MagicIndicator, no data-set observer is registered and an
     * attached navigator is not rebuilt, so set it before attaching.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
    }

    public LinearLayout getTitleContainer() {
        return mTitleContainer;
    }

    /** Called by MagicIndicator.setNavigator: builds the titles and the indicator from the adapter. */
    public void onAttachToMagicIndicator() {
        removeAllViews();
        mTitleViews.clear();
        mIndicator = null;
        if (mAdapter == null) {
            return;
        }
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Titles sit in one centred, wrap-content row that never scrolls, unlike MagicIndicator's
        // scrollable navigator, so titles past the view's width are cut off.
        addView(mTitleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        for (int i = 0, count = mAdapter.getCount(); i < count; i++) {
            IPagerTitleView titleView = mAdapter.getTitleView(getContext(), i);
            if (titleView instanceof View) {
                View v = (View) titleView;
                mTitleContainer.addView(v, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                mTitleViews.add(v);
            }
        }
        if (mIndicator != null) {
            mIndicator.onTitleViews(mTitleViews);
        }
        onPageSelected(mSelected);
    }

    public void onPageSelected(int position) {
        mSelected = position;
        for (int i = 0; i < mTitleViews.size(); i++) {
            IPagerTitleView titleView = (IPagerTitleView) mTitleViews.get(i);
            if (i == position) {
                titleView.onSelected(i, mTitleViews.size());
            } else {
                titleView.onDeselected(i, mTitleViews.size());
            }
        }
        if (mIndicator != null) {
            mIndicator.onPageSelected(position);
        }
    }
}
