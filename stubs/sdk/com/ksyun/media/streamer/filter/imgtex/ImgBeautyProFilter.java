package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

/**
 * Stand-in for the KSY beauty filter (com.ksyun.media.streamer, not served by any registry): keeps
 * the whitening, smoothing (0..1) and ruddiness (-1..1) ratios; nothing is drawn.
 */
public class ImgBeautyProFilter {

    private final GLRender mGLRender;
    private final Context mContext;
    private final int mLevel;
    private float mWhitenRatio;
    private float mGrindRatio;
    private float mRuddyRatio;

    public ImgBeautyProFilter(GLRender glRender, Context context, int level) {
        mGLRender = glRender;
        mContext = context;
        mLevel = level;
    }

    public void setWhitenRatio(float ratio) {
        mWhitenRatio = Math.max(0f, Math.min(1f, ratio));
    }

    public void setGrindRatio(float ratio) {
        mGrindRatio = Math.max(0f, Math.min(1f, ratio));
    }

    public void setRuddyRatio(float ratio) {
        mRuddyRatio = Math.max(-1f, Math.min(1f, ratio));
    }
}
