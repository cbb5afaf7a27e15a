/*
 * Holds one guard record tying a user id to an anchor, with the anchor's name, avatars, fan count,
 * love value, guard days and an avatar frame image. It only stores and returns values, with no
 * checks or derived fields.
 */
package com.pelbelia.main.bean;

/**
 * 守护信息
 */
public class GuardianBean {

    private String id;
    private String uid;
    /**
     * Fields keep snake_case names while the accessors are camelCase, and no JSONField annotation
     * ties the two together as in the other beans here.
     */
    private String anchor_id;
    private String anchor_name;
    private String anchor_avatar;
    private String anchor_avatar_thumb;
    /**
     * Fan count and love value are kept as strings and are passed through unchanged.
     */
    private String anchor_fans;
    private String love_value;
    /**
     * guard_days is the only int here and defaults to 0 when never set.
     */
    private int guard_days;
    private String avatar_frame_img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAnchorId() {
        return anchor_id;
    }

    public void setAnchorId(String anchor_id) {
        this.anchor_id = anchor_id;
    }

    public String getAnchorName() {
        return anchor_name;
    }

    public void setAnchorName(String anchor_name) {
        this.anchor_name = anchor_name;
    }

    public String getAnchorAvatar() {
        return anchor_avatar;
    }

    public void setAnchorAvatar(String anchor_avatar) {
        this.anchor_avatar = anchor_avatar;
    }

    public String getAnchorAvatarThumb() {
        return anchor_avatar_thumb;
    }

    public void setAnchorAvatarThumb(String anchor_avatar_thumb) {
        this.anchor_avatar_thumb = anchor_avatar_thumb;
    }

    public String getAnchorFans() {
        return anchor_fans;
    }

    public void setAnchorFans(String anchor_fans) {
        this.anchor_fans = anchor_fans;
    }

    public String getLoveValue() {
        return love_value;
    }

    public void setLoveValue(String love_value) {
        this.love_value = love_value;
    }

    public int getGuardDays() {
        return guard_days;
    }

    public void setGuardDays(int guard_days) {
        this.guard_days = guard_days;
    }

    public String getAvatarFrameImg() {
        return avatar_frame_img;
    }

    public void setAvatarFrameImg(String avatar_frame_img) {
        this.avatar_frame_img = avatar_frame_img;
    }
}
