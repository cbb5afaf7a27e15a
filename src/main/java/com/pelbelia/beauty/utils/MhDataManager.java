/*
 * Process-wide holder of the Meihu beauty values that adds an on/off switch to the shared
 * notification path, so until useMeiYan is called, changes are stored but not sent. The usual
 * order is init, then setMeiYanValue with saved values if there are any, then useMeiYan, then
 * restoreBeautyValue to push the values to the listener.
 */
package com.pelbelia.beauty.utils;

import com.pelbelia.beauty.bean.MeiYanValueBean;

/**
 * 美狐美颜数值管理
 */
public class MhDataManager extends BeautyDataManager {

    private static MhDataManager sInstance;
    private boolean mUseMeiYan;

    public static MhDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new MhDataManager();
        }
        return sInstance;
    }

    /**
     * Starts from an all-zero bean and turns notifications off; a listener set earlier is kept.
     */
    public MhDataManager init() {
        mMeiYanValue = new MeiYanValueBean();
        mUseMeiYan = false;
        return this;
    }

    public MhDataManager setMeiYanValue(MeiYanValueBean bean) {
        // Keeps the caller's bean itself, so later setMeiYan calls write into that same object.
        mMeiYanValue = bean;
        return this;
    }

    /**
     * 打开美颜，之后数值的变化才交给监听者
     */
    public MhDataManager useMeiYan() {
        mUseMeiYan = true;
        return this;
    }

    /**
     * 把当前全部数值交给监听者
     */
    public void restoreBeautyValue() {
        // All flags are true so the listener receives every value even when none differs.
        notifyMeiYan(true, true, true);
    }

    @Override
    protected void notifyMeiYan(boolean meiBaiChanged, boolean moPiChanged, boolean hongRunChanged) {
        if (mUseMeiYan) {
            super.notifyMeiYan(meiBaiChanged, moPiChanged, hongRunChanged);
        }
    }

    @Override
    public void release() {
        super.release();
        // After release, notifications stay off until useMeiYan is called again.
        mUseMeiYan = false;
    }
}
