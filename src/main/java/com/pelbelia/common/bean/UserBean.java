/*
 * User profile mapped to JSON keys by annotations on each getter and setter pair. CommonAppConfig
 * stores it with toJSONString and reads it back with parseObject, and both use these keys, so a
 * stored profile round-trips unchanged. Counts and prices are strings. Flags and statuses are ints
 * that default to 0 when the key is missing.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户信息（User.getBaseInfo 等接口返回的用户对象）
 */
public class UserBean {

    /**
     * Kept as a string, like the uid in CommonAppConfig.
     */
    private String id;//用户id
    private String userNiceName;//昵称
    private String avatar;//头像
    private String avatarThumb;//头像缩略图
    /**
     * Is 0 when the key is absent, which matches neither 1 nor 2.
     */
    private int sex;//性别 1男 2女
    private String city;//城市
    /**
     * Counts are strings, so they keep the server's text and need parsing before any comparison or
     * arithmetic.
     */
    private String fans;//粉丝数
    private String follows;//关注数
    /**
     * A plain int flag; nothing here restricts it to 0 or 1, and the same holds for isvideo and
     * isvoice.
     */
    private int isvip;//是否vip
    /**
     * An int level that CommonAppConfig.getAnchorLevel can turn into a LevelBean with its icon.
     */
    private int levelAnchor;//主播等级
    /**
     * A missing key gives 0, the same as offline.
     */
    private int onLineStatus;//在线状态 0离线 1勿扰 2在聊 3在线
    private int isvideo;//是否开启视频通话
    private int isvoice;//是否开启语音通话
    /**
     * The prices are strings, so they keep the server's formatting and must be parsed before
     * arithmetic.
     */
    private String videoPrice;//视频通话价格
    private String voicePrice;//语音通话价格
    /**
     * Null when the key is absent, as for the chat bubble.
     */
    private String avatarFrameImg;//佩戴的头像框
    private String chatBubbleImg;//佩戴的聊天气泡
    /**
     * Exposed through getAttent2 and setAttent. Both carry the key "attent2", so that key, not
     * "attent", is read and written.
     */
    private int attent;//是否已关注 1是

    @JSONField(name = "id")
    public String getId() {
        return id;
    }

    @JSONField(name = "id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * The Java name differs from "user_nicename", so only the annotation ties them together.
     */
    @JSONField(name = "user_nicename")
    public String getUserNiceName() {
        return userNiceName;
    }

    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        this.userNiceName = userNiceName;
    }

    @JSONField(name = "avatar")
    public String getAvatar() {
        return avatar;
    }

    @JSONField(name = "avatar")
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @JSONField(name = "avatar_thumb")
    public String getAvatarThumb() {
        return avatarThumb;
    }

    @JSONField(name = "avatar_thumb")
    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    @JSONField(name = "sex")
    public int getSex() {
        return sex;
    }

    @JSONField(name = "sex")
    public void setSex(int sex) {
        this.sex = sex;
    }

    @JSONField(name = "city")
    public String getCity() {
        return city;
    }

    @JSONField(name = "city")
    public void setCity(String city) {
        this.city = city;
    }

    @JSONField(name = "fans")
    public String getFans() {
        return fans;
    }

    @JSONField(name = "fans")
    public void setFans(String fans) {
        this.fans = fans;
    }

    @JSONField(name = "follows")
    public String getFollows() {
        return follows;
    }

    @JSONField(name = "follows")
    public void setFollows(String follows) {
        this.follows = follows;
    }

    @JSONField(name = "isvip")
    public int getIsvip() {
        return isvip;
    }

    @JSONField(name = "isvip")
    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    @JSONField(name = "level_anchor")
    public int getLevelAnchor() {
        return levelAnchor;
    }

    @JSONField(name = "level_anchor")
    public void setLevelAnchor(int levelAnchor) {
        this.levelAnchor = levelAnchor;
    }

    @JSONField(name = "online_status")
    public int getOnLineStatus() {
        return onLineStatus;
    }

    @JSONField(name = "online_status")
    public void setOnLineStatus(int onLineStatus) {
        this.onLineStatus = onLineStatus;
    }

    @JSONField(name = "isvideo")
    public int getIsvideo() {
        return isvideo;
    }

    @JSONField(name = "isvideo")
    public void setIsvideo(int isvideo) {
        this.isvideo = isvideo;
    }

    @JSONField(name = "isvoice")
    public int getIsvoice() {
        return isvoice;
    }

    @JSONField(name = "isvoice")
    public void setIsvoice(int isvoice) {
        this.isvoice = isvoice;
    }

    @JSONField(name = "video_price")
    public String getVideoPrice() {
        return videoPrice;
    }

    @JSONField(name = "video_price")
    public void setVideoPrice(String videoPrice) {
        this.videoPrice = videoPrice;
    }

    @JSONField(name = "voice_price")
    public String getVoicePrice() {
        return voicePrice;
    }

    @JSONField(name = "voice_price")
    public void setVoicePrice(String voicePrice) {
        this.voicePrice = voicePrice;
    }

    @JSONField(name = "avatar_frame_img")
    public String getAvatarFrameImg() {
        return avatarFrameImg;
    }

    @JSONField(name = "avatar_frame_img")
    public void setAvatarFrameImg(String avatarFrameImg) {
        this.avatarFrameImg = avatarFrameImg;
    }

    @JSONField(name = "chat_bubble_img")
    public String getChatBubbleImg() {
        return chatBubbleImg;
    }

    @JSONField(name = "chat_bubble_img")
    public void setChatBubbleImg(String chatBubbleImg) {
        this.chatBubbleImg = chatBubbleImg;
    }

    /**
     * 是否已关注（服务端字段 attent2）
     */
    @JSONField(name = "attent2")
    public int getAttent2() {
        return attent;
    }

    /**
     * Although the setter name lacks the 2, parsing uses the annotated key "attent2", matching the
     * getter.
     */
    @JSONField(name = "attent2")
    public void setAttent(int attent) {
        this.attent = attent;
    }
}
