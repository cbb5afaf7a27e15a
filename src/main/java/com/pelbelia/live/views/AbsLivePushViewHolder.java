/*
 * Base class for the streamer-side camera views. Subclasses implement pushing, camera, mirror,
 * flash and background music, while this class adds the start countdown and the listener. The
 * countdown runs on a main-looper Handler; release clears it and the listener before calling
 * AbsViewHolder.release.
 */
package com.pelbelia.live.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.common.views.AbsViewHolder;
import com.pelbelia.live.R;

/**
 * 直播推流布局的基类
 */
public abstract class AbsLivePushViewHolder extends AbsViewHolder {

    protected static final String TAG = "AbsLivePushViewHolder";
    private static final int COUNT_DOWN = 3;
    protected LivePushListener mLivePushListener;
    private Handler mHandler;
    private int mCount;

    public AbsLivePushViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public void setLivePushListener(LivePushListener livePushListener) {
        mLivePushListener = livePushListener;
    }

    public abstract void changeToLeft();

    public abstract void changeToBig();

    public abstract void togglePushMirror();

    public abstract void toggleCamera();

    public abstract void toggleFlash();

    public abstract void startPush(String pushUrl);

    public abstract void startBgm(String path);

    public abstract void pauseBgm();

    public abstract void resumeBgm();

    public abstract void stopBgm();

    protected abstract void onCameraRestart();

    /**
     * 开播倒计时：3、2、1，每秒一个，结束后隐藏
     */
    protected void startCountDown() {
        // The countdown view is optional. Layouts without count_down skip the countdown.
        final TextView countDown = (TextView) findViewById(R.id.count_down);
        if (countDown == null) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Cancels a countdown already running, so a restart does not tick twice per second.
        mHandler.removeCallbacksAndMessages(null);
        mCount = COUNT_DOWN;
        countDown.setText(String.valueOf(mCount));
        countDown.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Trace: 3 shows at once, 2 after 1 s and 1 after 2 s; after 3 s mCount reaches 0
                // and the view hides. The same Runnable reposts itself on each tick.
                mCount--;
                if (mCount > 0) {
                    countDown.setText(String.valueOf(mCount));
                    mHandler.postDelayed(this, 1000);
                } else {
                    countDown.setVisibility(View.GONE);
                }
            }
        }, 1000);
    }

    @Override
    public void release() {
        if (mHandler != null) {
            // Drops pending ticks so no Runnable touches the view after release.
            mHandler.removeCallbacksAndMessages(null);
        }
        mLivePushListener = null;
        super.release();
    }

    public interface LivePushListener {
        void onPushStart();
    }
}
