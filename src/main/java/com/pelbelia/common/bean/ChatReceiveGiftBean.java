/*
 * Holds the id, name, icon and count of a gift received in a private message. Values are set
 * through unannotated setters, so a JSON parser maps the properties by their setter names.
 */
package com.pelbelia.common.bean;

/**
 * 私信中收到的礼物
 */
public class ChatReceiveGiftBean {

    private String mGiftId;
    private String mGiftName;
    private String mGiftIcon;
    private int mGiftCount;

    public void setGiftId(String giftId) {
        mGiftId = giftId;
    }

    public void setGiftName(String giftName) {
        mGiftName = giftName;
    }

    public void setGiftIcon(String giftIcon) {
        mGiftIcon = giftIcon;
    }

    public void setGiftCount(int giftCount) {
        mGiftCount = giftCount;
    }
}
