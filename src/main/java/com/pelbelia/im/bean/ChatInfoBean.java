/*
 * Holds the method name and numeric action of a call signalling message, as parsed from its
 * content.
 */
package com.pelbelia.im.bean;

/**
 * "chat" 类型消息的内容：1v1通话的信令信息
 */
public class ChatInfoBean {

    private String mMethod;
    private int mAction;

    public void setMethod(String method) {
        mMethod = method;
    }

    public void setAction(int action) {
        mAction = action;
    }
}
