// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, served by no registry): own code, called members only.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator: a rounded line at the bottom, under the title of
 * the selected page: as wide as the title, or (MODE_EXACTLY) the set width centred on it.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_EXACTLY = 2;

    private int mMode;
    private float mLineWidth;
    private float mLineHeight;
    private float mRoundRadius;
    private List<View> mTitleViews;
    private int mSelected;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffff5a5f);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    @Override
    public void onTitleViews(List<View> titleViews) {
        mTitleViews = titleViews;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Jumps straight to the new title; MagicIndicator's line slides between titles as the page
        // scrolls.
        mSelected = position;
        invalidate();
    }

    /** The line's place under the selected title, in this view's coordinates. */
    protected boolean computeLineRect() {
        if (mTitleViews == null || mSelected < 0 || mSelected >= mTitleViews.size()) {
            return false;
        }
        View title = mTitleViews.get(mSelected);
        View container = (View) title.getParent();
        float offset = container != null ? container.getLeft() : 0;
        float left = offset + title.getLeft();
        float right = offset + title.getRight();
        // Modes other than MODE_EXACTLY span the whole title like MagicIndicator's
        // MODE_MATCH_EDGE; MODE_WRAP_CONTENT's fit to the text is not followed.
        if (mMode == MODE_EXACTLY) {
            float center = (left + right) / 2;
            left = center - mLineWidth / 2;
            right = center + mLineWidth / 2;
        }
        mLineRect.set(left, getHeight() - mLineHeight, right, getHeight());
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (computeLineRect()) {
            canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
        }
    }
}
