package com.pelbelia.im.utils;

import com.pelbelia.im.bean.ImMessageBean;

/**
 * Captures a received message, its sender's uid and its time, and hands them to the client when
 * run, so the handling can be posted or deferred.
 */
public final class HandlePrivateMessageRunnable implements Runnable {
    public final WebSocketImClient client;
    public final ImMessageBean bean;
    public final String fromUid;
    public final long timestamp;

    public HandlePrivateMessageRunnable(WebSocketImClient webSocketImClient, ImMessageBean bean, String fromUid, long timestamp) {
        this.client = webSocketImClient;
        this.bean = bean;
        this.fromUid = fromUid;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        this.client.postPrivateMessage(bean, fromUid, timestamp);
    }
}
