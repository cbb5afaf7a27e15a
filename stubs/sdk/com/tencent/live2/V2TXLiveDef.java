package com.tencent.live2;

import java.util.ArrayList;

/**
 * Stand-in for the Tencent LiteAV definitions (com.tencent.live2; the served AAR only loads on
 * Android ARM): the modes, push states and mix configuration the app uses.
 */
public class V2TXLiveDef {

    public enum V2TXLiveMode {
        TXLiveMode_RTMP,
        TXLiveMode_RTC
    }

    public enum V2TXLivePushStatus {
        V2TXLivePushStatusDisconnected,
        V2TXLivePushStatusConnecting,
        V2TXLivePushStatusConnectSuccess,
        V2TXLivePushStatusReconnecting
    }

    public enum V2TXLiveMixInputType {
        V2TXLiveMixInputTypeAudioVideo,
        V2TXLiveMixInputTypePureVideo,
        V2TXLiveMixInputTypePureAudio
    }

    public static class V2TXLiveMixStream {
        public String userId;
        public String streamId;
        public V2TXLiveMixInputType inputType = V2TXLiveMixInputType.V2TXLiveMixInputTypeAudioVideo;
    }

    public static class V2TXLiveTranscodingConfig {
        public int audioSampleRate = 48000;
        public int audioBitrate = 64;
        public int audioChannels = 1;
        public ArrayList<V2TXLiveMixStream> mixStreams;
    }
}
