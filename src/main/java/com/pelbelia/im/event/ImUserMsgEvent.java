/*
 * Mutable event that describes one conversation's new last message: uid, text, display time,
 * timestamp and unread count. Subscribers match mUid against list items to update that row.
 */
package com.pelbelia.im.event;

/**
 * 一个会话收到或发出了新消息，会话列表据此刷新这一项
 */
public class ImUserMsgEvent {

    private String mUid;
    private String mLastMessage;
    private String mLastTime;
    private long mLastTimeStamp;
    /**
     * Unread count for this uid only, not the total that ImUnReadCountEvent carries.
     */
    private int mUnReadCount;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getLastMessage() {
        return mLastMessage;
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
}
