/*
 * Backend configuration parsed by fastjson, with each property tied to a JSON key by matching
 * annotations on its getter and setter. CommonAppConfig keeps one instance in memory and reads it
 * through helpers that have defaults.
 */
package com.pelbelia.common.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 后台配置（Home.getConfig）
 */
public class ConfigBean {

    private String imWsUrl;//IM WebSocket 地址
    private String coinName;//钻石名称
    private int mhBeautyEnable;//是否使用美狐美颜
    private int isState;//审核状态开关
    private List<LevelBean> levelAnchor;//主播等级列表

    /**
     * The Java name differs from the JSON key, so changing the key here changes both parsing and
     * output.
     */
    @JSONField(name = "im_ws_url")
    public String getImWsUrl() {
        return imWsUrl;
    }

    @JSONField(name = "im_ws_url")
    public void setImWsUrl(String imWsUrl) {
        this.imWsUrl = imWsUrl;
    }

    @JSONField(name = "name_coin")
    public String getCoinName() {
        return coinName;
    }

    @JSONField(name = "name_coin")
    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    /**
     * CommonAppConfig treats only 1 as enabled.
     */
    @JSONField(name = "mh_beauty_enable")
    public int getMhBeautyEnable() {
        return mhBeautyEnable;
    }

    @JSONField(name = "mh_beauty_enable")
    public void setMhBeautyEnable(int mhBeautyEnable) {
        this.mhBeautyEnable = mhBeautyEnable;
    }

    /**
     * Read by CommonAppConfig.getIsState, which gives 0 when no config exists.
     */
    @JSONField(name = "is_state")
    public int getIsState() {
        return isState;
    }

    @JSONField(name = "is_state")
    public void setIsState(int isState) {
        this.isState = isState;
    }

    /**
     * Parsed into LevelBean items and searched by level in CommonAppConfig.getAnchorLevel; null
     * when the key is absent.
     */
    @JSONField(name = "levelanchor")
    public List<LevelBean> getLevelAnchor() {
        return levelAnchor;
    }

    @JSONField(name = "levelanchor")
    public void setLevelAnchor(List<LevelBean> levelAnchor) {
        this.levelAnchor = levelAnchor;
    }
}
