/*
 * Plain holder for one chat message of any type. Only the fields that fit its type are used: a
 * type 3 message carries mVoiceUrl and mVoiceDuration, while a type 4 message carries the location
 * fields. Callers branch on getType and read the matching getters. The gift and chat info beans
 * are only set in this class.
 */
package com.pelbelia.im.bean;

import com.pelbelia.common.bean.ChatReceiveGiftBean;

/**
 * 一条IM消息。type: 1文本 2图片 3语音 4定位 5礼物 6聊天信息
 */
public class ImMessageBean {

    private String mUid;
    private String mMsgId;
    /**
     * Seconds, not milliseconds. Multiply by 1000 for APIs that expect milliseconds, so 90 s
     * becomes 90000 ms.
     */
    private long mTimestamp;//秒
    private boolean mSelf;
    private int mType;
    private String mContent;
    /**
     * Full image url plus its thumbnail url, used by type 2 messages.
     */
    private String mImageUrl;
    private String mImageThumb;
    private String mVoiceUrl;
    /**
     * Length in whole seconds, used by type 3 messages.
     */
    private int mVoiceDuration;//秒
    /**
     * Latitude, longitude and address below belong to type 4 messages.
     */
    private double mLocationLat;
    private double mLocationLng;
    private String mLocationAddress;
    /**
     * Gift payload for type 5 messages.
     */
    private ChatReceiveGiftBean mGiftBean;
    /**
     * Call signalling info for type 6 messages.
     */
    private ChatInfoBean mChatInfoBean;
    private String mGroupId;
    /**
     * Kept apart from mType, so a revoked message still reports its original type.
     */
    private boolean mRevoked;

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public boolean isSelf() {
        return mSelf;
    }

    public void setSelf(boolean self) {
        mSelf = self;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageThumb() {
        return mImageThumb;
    }

    public void setImageThumb(String imageThumb) {
        mImageThumb = imageThumb;
    }

    public String getVoiceUrl() {
        return mVoiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        mVoiceUrl = voiceUrl;
    }

    public int getVoiceDuration() {
        return mVoiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        mVoiceDuration = voiceDuration;
    }

    public double getLocationLat() {
        return mLocationLat;
    }

    public void setLocationLat(double locationLat) {
        mLocationLat = locationLat;
    }

    public double getLocationLng() {
        return mLocationLng;
    }

    public void setLocationLng(double locationLng) {
        mLocationLng = locationLng;
    }

    public String getLocationAddress() {
        return mLocationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        mLocationAddress = locationAddress;
    }

    public void setGiftBean(ChatReceiveGiftBean giftBean) {
        mGiftBean = giftBean;
    }

    public void setChatInfoBean(ChatInfoBean chatInfoBean) {
        mChatInfoBean = chatInfoBean;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public boolean isRevoked() {
        return mRevoked;
    }

    public void setRevoked(boolean revoked) {
        mRevoked = revoked;
    }
}
