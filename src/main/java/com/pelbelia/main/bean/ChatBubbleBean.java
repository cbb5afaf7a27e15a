/*
 * Holds one chat bubble item from JSON with the same price, duration, ownership and remaining-day
 * data as the avatar frame, plus an is_free flag that overrides the price text.
 */
package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.pelbelia.common.CommonAppConfig;

/**
 * 聊天气泡
 */
public class ChatBubbleBean {

    private String id;
    private String name;
    private String thumb;
    private String needcoin;
    private String duration;
    /**
     * This annotation on the field maps the JSON key is_free here; only the value 1 counts as free
     * in getPriceText.
     */
    @JSONField(name = "is_free")
    private int isFree;
    private boolean isOwned;
    private int remainDays;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getNeedcoin() {
        return needcoin;
    }

    public void setNeedcoin(String needcoin) {
        this.needcoin = needcoin;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public boolean isOwned() {
        return isOwned;
    }

    public void setOwned(boolean owned) {
        isOwned = owned;
    }

    /**
     * remainDays has no field annotation, so these accessor annotations alone bind it to
     * remain_days.
     */
    @JSONField(name = "remain_days")
    public int getRemainDays() {
        return remainDays;
    }

    @JSONField(name = "remain_days")
    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public String getPriceText() {
        // Free bubbles return 免费 before needcoin or duration are read, so their price fields never
        // show.
        if (isFree == 1) {
            return "免费";
        }
        String dur;
        // Otherwise the same rule as the avatar frame applies: "0" yields 永久, so needcoin "50"
        // with duration "7" gives 50, then the coin name, then /7天.
        if ("0".equals(duration)) {
            dur = "永久";
        } else {
            dur = duration + "天";
        }
        return needcoin + CommonAppConfig.getInstance().getCoinName() + "/" + dur;
    }
}
