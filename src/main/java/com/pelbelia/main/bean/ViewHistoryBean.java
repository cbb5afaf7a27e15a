/*
 * Holds one row of viewing history as plain fields with getters and setters. islive and isattent
 * are read only through isLive and isAttent, which turn the server's flags into booleans.
 */
package com.pelbelia.main.bean;

/**
 * 观看历史的一条：看过的主播（type 1）
 */
public class ViewHistoryBean {

    private String userId;
    private String userNickname;
    private String avatar;
    private String avatarThumb;
    private String signature;
    private String viewTime;
    /**
     * Only 1 means live; any other value, including the default 0, reads as not live.
     */
    private int islive;
    /**
     * Kept as a string: only "1" counts as followed, and null or any other text reads as not
     * followed.
     */
    private String isattent;
    private String stream;
    private String pull;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getViewTime() {
        return viewTime;
    }

    public void setViewTime(String viewTime) {
        this.viewTime = viewTime;
    }

    public void setIslive(int islive) {
        this.islive = islive;
    }

    public boolean isLive() {
        return islive == 1;
    }

    public void setIsattent(String isattent) {
        this.isattent = isattent;
    }

    public boolean isAttent() {
        return "1".equals(isattent);
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getPull() {
        return pull;
    }

    public void setPull(String pull) {
        this.pull = pull;
    }
}
