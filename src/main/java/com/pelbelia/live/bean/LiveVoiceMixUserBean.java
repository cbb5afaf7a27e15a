/*
 * Immutable pair of another host's uid and stream name, set once in the constructor.
 */
package com.pelbelia.live.bean;

/**
 * 语音房混流用的其他主播：uid 和他的流名
 */
public class LiveVoiceMixUserBean {

    private final String mUid;
    private final String mStream;

    public LiveVoiceMixUserBean(String uid, String stream) {
        mUid = uid;
        mStream = stream;
    }

    public String getUid() {
        return mUid;
    }

    public String getStream() {
        return mStream;
    }
}
