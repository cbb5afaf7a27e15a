/*
 * One entry in the conversation list: a user id, the last message text, its display time and raw
 * timestamp, the unread count, and whether a conversation exists. ImClient.getLastMsgInfoList
 * fills these in for a list of beans.
 */
package com.pelbelia.im.bean;

/**
 * 会话列表中的一个用户及其最后一条消息
 */
public class ImUserBean {

    private String mId;
    private String mLastMessage;
    private String mLastTime;
    private long mLastTimeStamp;
    /**
     * Unread count for this conversation only. ImClient.getAllUnReadMsgCount gives the total.
     */
    private int mUnReadCount;
    private boolean mHasConversation;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setLastMessage(String lastMessage) {
        mLastMessage = lastMessage;
    }

    public void setLastTime(String lastTime) {
        mLastTime = lastTime;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        mLastTimeStamp = lastTimeStamp;
    }

    public int getUnReadCount() {
        return mUnReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        mUnReadCount = unReadCount;
    }

    public void setHasConversation(boolean hasConversation) {
        mHasConversation = hasConversation;
    }
}
