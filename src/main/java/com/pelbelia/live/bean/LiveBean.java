/*
 * Serializable holder for one live stream's host and stream data, passed between screens as an
 * Intent extra. Besides host identity and images, it holds the stream name, the pull url, and type
 * and isshop flags kept as plain ints.
 */
package com.pelbelia.live.bean;

import java.io.Serializable;

/**
 * 一场直播：主播和拉流信息（直播列表、进房检查的返回，随 Intent 带进直播间）
 */
public class LiveBean implements Serializable {

    private String uid;
    private String userNiceName;
    private String avatar;
    private String avatarThumb;
    /**
     * avatarFrame goes to GuardianBuyDialog together with uid, sex and avatar.
     */
    private String avatarFrame;
    private int sex;
    private String thumb;
    /**
     * stream is the stream name that goes to checkLive. pull is the playback url that
     * LiveRoomActivity hands to its VideoView.
     */
    private String stream;
    private String pull;
    private int type;
    private int isshop;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserNiceName() {
        return userNiceName;
    }

    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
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

    public String getAvatarFrame() {
        return avatarFrame;
    }

    public void setAvatarFrame(String avatarFrame) {
        this.avatarFrame = avatarFrame;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsshop() {
        return isshop;
    }

    public void setIsshop(int isshop) {
        this.isshop = isshop;
    }
}
