package com.ksyun.media.streamer.capture;

/**
 * Stand-in for the KSY background music player (com.ksyun.media.streamer, not served by any
 * registry): keeps its volume.
 */
public class AudioPlayerCapture {

    private float mVolume = 1.0f;

    public void setVolume(float volume) {
        mVolume = volume;
    }
}
