package com.pelbelia.im.interfaces;

import com.pelbelia.im.bean.ImMessageBean;

/**
 * 发送消息的结果回调
 */
public interface SendMsgResultCallback {

    /**
     * 消息对象创建好的回调，在聊天页面此时要显示出来，用于发送中的动画显示
     */
    default void onMessageCreated(ImMessageBean msg) {

    }

    /**
     * 消息发送出去了,用于停止发送中的动画显示
     */
    default void onMessageSent(ImMessageBean msg) {

    }

    /**
     * 发送结果回调，用于停止发送中的动画显示，或发送失败的动画显示
     */
    void onSendFinish(boolean success);
}
