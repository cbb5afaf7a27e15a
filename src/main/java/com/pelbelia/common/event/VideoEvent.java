/*
 * Immutable EventBus payload with a single playing flag, fixed at construction.
 */
package com.pelbelia.common.event;

/**
 * 视频开始/停止播放
 */
public class VideoEvent {

    private final boolean mPlaying;

    public VideoEvent(boolean playing) {
        mPlaying = playing;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
