package com.tencent.liteav.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent LiteAV audio effect manager (com.tencent.liteav.audio; the served AAR
 * only loads on Android ARM): keeps the volumes and the music that is playing, by id.
 */
public class TXAudioEffectManager {

    public static class AudioMusicParam {
        public int id;
        public String path;
        public boolean publish;
        public long endTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    private final Map<Integer, AudioMusicParam> mPlaying = new HashMap<>();
    private int mAllMusicVolume = 100;
    private int mVoiceEarMonitorVolume = 100;

    public void setAllMusicVolume(int volume) {
        mAllMusicVolume = volume;
    }

    public void setVoiceEarMonitorVolume(int volume) {
        mVoiceEarMonitorVolume = volume;
    }

    public boolean startPlayMusic(AudioMusicParam param) {
        if (param == null || param.path == null || param.path.isEmpty()) {
            return false;
        }
        // Nothing is decoded or played. The param is only recorded, whereas the real manager
        // starts playing the file.
        mPlaying.put(param.id, param);
        return true;
    }

    public void stopPlayMusic(int id) {
        mPlaying.remove(id);
    }
}
