package com.ksyun.media.streamer.logstats;

/**
 * Stand-in for the KSY log report (com.ksyun.media.streamer, not served by any registry): only the
 * listener type the app implements.
 */
public class StatsLogReport {

    public interface OnLogEventListener {
        void onLogEvent(StringBuilder singleLogContent);
    }
}
