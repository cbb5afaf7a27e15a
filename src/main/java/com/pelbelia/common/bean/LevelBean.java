package com.pelbelia.common.bean;

/**
 * 等级
 */
public class LevelBean {

    private int level;
    private String thumb;//等级图标

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
