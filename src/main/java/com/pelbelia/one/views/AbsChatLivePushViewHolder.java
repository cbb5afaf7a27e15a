/*
 * Base for the stream-pushing view of a one-to-one video chat. It keeps the camera-facing, flash
 * and paused flags and a LivePushListener. Subclasses implement setBig, camera switching, mute,
 * flash, and startPush or stopPush to a URL, optionally voice only.
 */
package com.pelbelia.one.views;

import android.content.Context;
import android.view.ViewGroup;

import com.pelbelia.common.views.AbsViewHolder;

/**
 * 1v1 视频聊天推流布局的基类
 */
public abstract class AbsChatLivePushViewHolder extends AbsViewHolder {

    protected LivePushListener mLivePushListener;
    protected boolean mCameraFront;//是否是前置摄像头
    protected boolean mFlashOpen;//闪光灯是否开启了
    protected boolean mPaused;

    public AbsChatLivePushViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    public void init() {
        //推流器默认打开前置摄像头
        mCameraFront = true;
        // init resets both flags each time it runs, so a subclass that overrides init should call
        // it to start from these values.
        mFlashOpen = false;
    }

    public void setLivePushListener(LivePushListener livePushListener) {
        mLivePushListener = livePushListener;
    }

    public abstract void setBig(boolean big);

    public abstract void toggleCamera();

    public abstract void setMute(boolean mute);

    public abstract void toggleFlash();

    public abstract void startPush(String pushUrl, boolean pureVoice);

    public abstract void stopPush();

    @Override
    public void release() {
        // The listener is dropped before the base release, so the holder no longer keeps its
        // owner's callbacks.
        mLivePushListener = null;
        super.release();
    }

    public interface LivePushListener {
        void onPreviewStart();

        void onPushStart();

        void onPushFailed();
    }
}
