/*
 * Immutable EventBus payload with a single playing flag, fixed at construction.
 */
package com.pelbelia.common.event;

/**
 * 语音开始/停止播放
 */
public class VoiceEvent {

    private final boolean mPlaying;

    public VoiceEvent(boolean playing) {
        mPlaying = playing;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
