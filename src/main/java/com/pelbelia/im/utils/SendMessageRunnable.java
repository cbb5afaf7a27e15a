package com.pelbelia.im.utils;

/**
 * Captures the target uid, content and duration, and passes them unchanged to the client's send
 * step when run.
 */
public final class SendMessageRunnable implements Runnable {
    public final WebSocketImClient client;
    public final String uid;
    public final String content;
    public final long duration;

    public SendMessageRunnable(WebSocketImClient webSocketImClient, String uid, String content, long duration) {
        this.client = webSocketImClient;
        this.uid = uid;
        this.content = content;
        this.duration = duration;
    }

    @Override
    public final void run() {
        this.client._lambda$sendMessage$11$WebSocketImClient(this.uid, this.content, this.duration);
    }
}
