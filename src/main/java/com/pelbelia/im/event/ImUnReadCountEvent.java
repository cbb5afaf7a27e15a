/*
 * Carries the total unread count already formatted as text, so 120 unread arrives as 99+.
 */
package com.pelbelia.im.event;

/**
 * 未读消息总数，超过99时为"99+"
 */
public class ImUnReadCountEvent {

    private final String mUnReadCount;

    public ImUnReadCountEvent(String unReadCount) {
        mUnReadCount = unReadCount;
    }

    public String getUnReadCount() {
        return mUnReadCount;
    }
}
