/*
 * Line indicator for a MagicIndicator pager that paints its line with a horizontal gradient across
 * the given colors.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 渐变色的指示线
 */
public class GradientLinePagerIndicator extends LinePagerIndicator {

    private int[] mGradientColors;

    public GradientLinePagerIndicator(Context context) {
        super(context);
    }

    public void setGradientColors(int... colors) {
        mGradientColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient is rebuilt on every draw from the line's current left and right edges, so
        // it spans the line as the line moves. Null positions spread the colors evenly. With fewer
        // than two colors no new shader is set.
        if (mGradientColors != null && mGradientColors.length > 1 && computeLineRect()) {
            mPaint.setShader(new LinearGradient(mLineRect.left, 0, mLineRect.right, 0, mGradientColors, null, Shader.TileMode.CLAMP));
        }
        super.onDraw(canvas);
    }
}
