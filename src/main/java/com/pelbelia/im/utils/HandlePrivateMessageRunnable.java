package com.pelbelia.im.utils;

import com.pelbelia.im.bean.ImMessageBean;

/**
 * Captures a received message, its content and its time, and hands them to the client's handler
 * when run, so the handling can be posted or deferred.
 */
public final class HandlePrivateMessageRunnable implements Runnable {
    public final WebSocketImClient client;
    public final ImMessageBean bean;
    public final String content;
    public final long time;

    public HandlePrivateMessageRunnable(WebSocketImClient webSocketImClient, ImMessageBean bean, String content, long time) {
        this.client = webSocketImClient;
        this.bean = bean;
        this.content = content;
        this.time = time;
    }

    @Override
    public final void run() {
        this.client._lambda$handlePrivateMessage$0$WebSocketImClient(bean, content, time);
    }
}
