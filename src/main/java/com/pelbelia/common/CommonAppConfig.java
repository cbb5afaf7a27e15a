/*
 * Holds login state, the user profile and the backend configuration, caching each in memory and
 * backing uid, token and user info with SpUtil. Getters load from storage when the cached value is
 * empty. Setters update memory and, where asked, storage, and clearLoginInfo wipes both. The
 * config lives only in memory and feeds the helpers that read coin name, beauty switch, review
 * state and anchor levels; each helper falls back to a default when no config is set.
 */
package com.pelbelia.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelbelia.common.bean.ConfigBean;
import com.pelbelia.common.bean.LevelBean;
import com.pelbelia.common.bean.UserBean;
import com.pelbelia.common.utils.SpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommonAppConfig {

    /**
     * The API host. It comes from the system property "pelbelia.host" (the stand-in server on this
     * machine); not final so a test can point it elsewhere.
     */
    public static String HOST = System.getProperty("pelbelia.host", "http://localhost:8080");
    //下载的音频文件目录
    public static final String MUSIC_PATH = new File(CommonAppContext.sInstance != null
            ? CommonAppContext.sInstance.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "music").getAbsolutePath();
    //播放网络媒体时带的请求头
    public static final Map<String, String> HEADER = new HashMap<>();

    /**
     * Keys under which SpUtil stores login and profile data; clearLoginInfo removes all three.
     */
    private static final String SP_UID = "uid";
    private static final String SP_TOKEN = "token";
    private static final String SP_USER_INFO = "userInfo";

    private static CommonAppConfig sInstance;

    private final CommonAppContext mApp;
    private String mUid;
    private String mToken;
    private ConfigBean mConfig;
    private UserBean mUserBean;

    private CommonAppConfig(CommonAppContext app) {
        mApp = app;
    }

    /**
     * One per application: a new application (process) starts from its own SharedPreferences.
     */
    public static CommonAppConfig getInstance() {
        synchronized (CommonAppConfig.class) {
            // A new instance is made when the current application object differs from the one this
            // was built with. That drops every cached value, so they are reloaded from storage.
            if (sInstance == null || sInstance.mApp != CommonAppContext.sInstance) {
                sInstance = new CommonAppConfig(CommonAppContext.sInstance);
            }
        }
        return sInstance;
    }

    public String getUid() {
        // A null or empty cached uid triggers a storage read on every call until a non-empty value
        // is found.
        if (TextUtils.isEmpty(mUid)) {
            mUid = SpUtil.getInstance().getStringValue(SP_UID);
        }
        return mUid;
    }

    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            mToken = SpUtil.getInstance().getStringValue(SP_TOKEN);
        }
        return mToken;
    }

    /**
     * 登录成功后保存uid和token
     *
     * @param save 是否写入本地；false 时只在内存中（未填写资料时）
     */
    public void setLoginInfo(String uid, String token, boolean save) {
        mUid = uid;
        mToken = token;
        // With save false the values exist only in this instance; a new instance reads whatever
        // was last stored.
        if (save) {
            SpUtil.getInstance().setStringValue(SP_UID, uid);
            SpUtil.getInstance().setStringValue(SP_TOKEN, token);
        }
    }

    /**
     * 退出登录，清除登录信息
     */
    public void clearLoginInfo() {
        mUid = null;
        mToken = null;
        mUserBean = null;
        // Memory and storage are cleared together; mConfig is kept.
        SpUtil.getInstance().removeValue(SP_UID, SP_TOKEN, SP_USER_INFO);
    }

    public ConfigBean getConfig() {
        return mConfig;
    }

    public void setConfig(ConfigBean config) {
        mConfig = config;
    }

    public UserBean getUserBean() {
        if (mUserBean == null) {
            String userBeanJson = SpUtil.getInstance().getStringValue(SP_USER_INFO);
            if (!TextUtils.isEmpty(userBeanJson)) {
                // Parsed once and cached, so later calls return the same object until setUserBean
                // or clearLoginInfo replaces it.
                mUserBean = JSON.parseObject(userBeanJson, UserBean.class);
            }
        }
        return mUserBean;
    }

    public void setUserBean(UserBean bean) {
        mUserBean = bean;
        // A null bean is stored as an empty string, which getUserBean treats as no user and
        // returns null.
        SpUtil.getInstance().setStringValue(SP_USER_INFO, bean != null ? JSON.toJSONString(bean) : "");
    }

    /**
     * 钻石名称
     */
    public String getCoinName() {
        // Falls back when there is no config or its coin name is null or empty.
        if (mConfig != null && !TextUtils.isEmpty(mConfig.getCoinName())) {
            return mConfig.getCoinName();
        }
        return "钻石";
    }

    /**
     * 是否使用美狐美颜（后台配置）
     */
    public boolean isMhBeautyEnable() {
        // Only the value 1 counts as enabled; a missing config gives false.
        return mConfig != null && mConfig.getMhBeautyEnable() == 1;
    }

    /**
     * 审核状态开关（后台配置），1 时隐藏送礼和聊天入口
     */
    public int getIsState() {
        // Returns 0 when no config has been set.
        return mConfig != null ? mConfig.getIsState() : 0;
    }

    /**
     * 主播等级（后台配置的等级列表），没有时返回 null
     */
    public LevelBean getAnchorLevel(int level) {
        if (mConfig == null || mConfig.getLevelAnchor() == null) {
            return null;
        }
        // Linear scan that returns the first entry with a matching level, or null if none matches.
        for (LevelBean bean : mConfig.getLevelAnchor()) {
            if (bean.getLevel() == level) {
                return bean;
            }
        }
        return null;
    }
}
