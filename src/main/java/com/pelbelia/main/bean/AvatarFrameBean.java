/*
 * Holds one avatar frame item as parsed from JSON: its id, name, thumbnail, price, duration,
 * ownership flag and remaining days. It also builds a display price line from the price, the
 * duration and the app's coin name.
 */
package com.pelbelia.main.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.pelbelia.common.CommonAppConfig;

/**
 * 头像框
 */
public class AvatarFrameBean {

    private String id;
    private String name;
    private String thumb;
    private String needcoin;
    private String duration;
    /**
     * Exposed through isOwned and setOwned, so bean tools see this property as owned.
     */
    private boolean isOwned; // 是否已拥有
    private int remainDays; // 剩余天数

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

    public boolean isOwned() {
        return isOwned;
    }

    public void setOwned(boolean owned) {
        isOwned = owned;
    }

    /**
     * Annotated on both getter and setter so fastjson reads and writes this value under the key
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
        String dur;
        // A duration of "0" means permanent; for example, needcoin "100" with duration "30" gives
        // 100, then the coin name, then /30天.
        if ("0".equals(duration)) {
            dur = "永久";
        } else {
            dur = duration + "天";
        }
        return needcoin + CommonAppConfig.getInstance().getCoinName() + "/" + dur;
    }
}
