/*
 * One level entry with an id and an icon; the id maps to the JSON key "levelid".
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 等级
 */
public class LevelBean {

    private int level;
    private String thumb;//等级图标

    @JSONField(name = "levelid")
    public int getLevel() {
        return level;
    }

    @JSONField(name = "levelid")
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * No annotation here, so the default property name "thumb" is the key.
     */
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
