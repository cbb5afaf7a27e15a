package com.tencent.live2;

import com.tencent.liteav.audio.TXAudioEffectManager;

/**
 * Stand-in for the Tencent LiteAV pusher (com.tencent.live2; the served AAR only loads on Android
 * ARM): the members the app calls.
 */
public interface V2TXLivePusher {

    void setObserver(V2TXLivePusherObserver observer);

    int startMicrophone();

    int stopMicrophone();

    int startPush(String url);

    int stopPush();

    int isPushing();

    TXAudioEffectManager getAudioEffectManager();

    int setMixTranscodingConfig(V2TXLiveDef.V2TXLiveTranscodingConfig config);

    void release();
}
