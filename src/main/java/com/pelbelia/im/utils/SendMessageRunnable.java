package com.pelbelia.im.utils;

/**
 * Captures the target uid, the sent message's text and its time, and passes them unchanged to the
 * client when run.
 */
public final class SendMessageRunnable implements Runnable {
    public final WebSocketImClient client;
    public final String toUid;
    public final String lastMsg;
    public final long timestamp;

    public SendMessageRunnable(WebSocketImClient webSocketImClient, String toUid, String lastMsg, long timestamp) {
        this.client = webSocketImClient;
        this.toUid = toUid;
        this.lastMsg = lastMsg;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        this.client.postMessageSent(this.toUid, this.lastMsg, this.timestamp);
    }
}
