/*
 * One parsed row of the interaction message list, read by InteractionMessageAdapter for avatar,
 * nickname, content and time.
 */
package com.pelbelia.im.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一条互动消息：谁对我做了什么（content），何时
 */
public class InteractionMessageBean {

    private String mUserNiceName;
    private String mAvatar;
    private String mContent;
    private String mAddTime;

    public String getUserNiceName() {
        return mUserNiceName;
    }

    /**
     * fastjson maps the server key user_nicename to this setter. Without the annotation, the key
     * would not match the property name.
     */
    @JSONField(name = "user_nicename")
    public void setUserNiceName(String userNiceName) {
        mUserNiceName = userNiceName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getAddTime() {
        return mAddTime;
    }

    /**
     * Maps the addtime key in the same way. The value stays a display string, not a number.
     */
    @JSONField(name = "addtime")
    public void setAddTime(String addTime) {
        mAddTime = addTime;
    }
}
