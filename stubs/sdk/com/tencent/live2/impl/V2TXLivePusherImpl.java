package com.tencent.live2.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePusher;
import com.tencent.live2.V2TXLivePusherObserver;

/**
 * Stand-in for the Tencent LiteAV pusher (com.tencent.live2; the served AAR only loads on Android
 * ARM): keeps the mode, microphone, url, pushing and mix state; like the real pusher it reports the
 * first audio frame after startMicrophone and Connecting, then ConnectSuccess after startPush, on the
 * main thread. A url must match the mode (rtmp:// for RTMP, trtc:// for RTC), and mixing is only
 * supported in RTC mode.
 */
public class V2TXLivePusherImpl implements V2TXLivePusher {

    public static final int V2TXLIVE_OK = 0;
    public static final int V2TXLIVE_ERROR_INVALID_PARAMETER = -2;
    public static final int V2TXLIVE_ERROR_REFUSED = -3;
    public static final int V2TXLIVE_ERROR_NOT_SUPPORTED = -4;

    private final Context mContext;
    private final V2TXLiveDef.V2TXLiveMode mMode;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager mAudioEffectManager = new TXAudioEffectManager();
    private V2TXLivePusherObserver mObserver;
    private boolean mMicrophoneOn;
    private boolean mPushing;
    private boolean mReleased;
    private String mUrl;
    private V2TXLiveDef.V2TXLiveTranscodingConfig mMixConfig;

    public V2TXLivePusherImpl(Context context, V2TXLiveDef.V2TXLiveMode mode) {
        mContext = context;
        mMode = mode;
    }

    @Override
    public void setObserver(V2TXLivePusherObserver observer) {
        mObserver = observer;
    }

    @Override
    public int startMicrophone() {
        if (mReleased) {
            return V2TXLIVE_ERROR_REFUSED;
        }
        mMicrophoneOn = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMicrophoneOn && mObserver != null) {
                    // The first audio frame is reported without any capture, while the real pusher
                    // reports it only after the microphone delivers audio.
                    mObserver.onCaptureFirstAudioFrame();
                }
            }
        });
        return V2TXLIVE_OK;
    }

    @Override
    public int stopMicrophone() {
        mMicrophoneOn = false;
        return V2TXLIVE_OK;
    }

    @Override
    public int startPush(String url) {
        String scheme = mMode == V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC ? "trtc://" : "rtmp://";
        if (mReleased || url == null || !url.startsWith(scheme)) {
            return V2TXLIVE_ERROR_INVALID_PARAMETER;
        }
        mUrl = url;
        mPushing = true;
        notifyStatus(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusConnecting, "connecting");
        // Connect success is posted at once with no network connection, whereas the real pusher
        // reports it only after the server accepts the stream.
        notifyStatus(V2TXLiveDef.V2TXLivePushStatus.V2TXLivePushStatusConnectSuccess, "connect success");
        return V2TXLIVE_OK;
    }

    private void notifyStatus(final V2TXLiveDef.V2TXLivePushStatus status, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPushing && mObserver != null) {
                    mObserver.onPushStatusUpdate(status, msg, new Bundle());
                }
            }
        });
    }

    @Override
    public int stopPush() {
        mPushing = false;
        mMixConfig = null;
        return V2TXLIVE_OK;
    }

    @Override
    public int isPushing() {
        return mPushing ? 1 : 0;
    }

    @Override
    public TXAudioEffectManager getAudioEffectManager() {
        return mReleased ? null : mAudioEffectManager;
    }

    @Override
    public int setMixTranscodingConfig(V2TXLiveDef.V2TXLiveTranscodingConfig config) {
        if (mMode != V2TXLiveDef.V2TXLiveMode.TXLiveMode_RTC) {
            return V2TXLIVE_ERROR_NOT_SUPPORTED;
        }
        if (!mPushing) {
            return V2TXLIVE_ERROR_REFUSED;
        }
        mMixConfig = config;
        return V2TXLIVE_OK;
    }

    @Override
    public void release() {
        stopPush();
        mMicrophoneOn = false;
        mObserver = null;
        mReleased = true;
    }
}
