package com.tencent.live2;

import android.os.Bundle;

/**
 * Stand-in for the Tencent LiteAV pusher observer (com.tencent.live2; the served AAR only loads on
 * Android ARM).
 */
public abstract class V2TXLivePusherObserver {

    /**
     * These callbacks are abstract, so a subclass must implement all four, unlike the SDK, whose
     * callbacks have empty default bodies.
     */
    public abstract void onError(int code, String msg, Bundle extraInfo);

    public abstract void onWarning(int code, String msg, Bundle extraInfo);

    public abstract void onCaptureFirstAudioFrame();

    public abstract void onPushStatusUpdate(V2TXLiveDef.V2TXLivePushStatus status, String msg, Bundle extraInfo);
}
