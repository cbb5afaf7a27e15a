/*
 * Holder for the basic beauty values, one per process. create starts a zeroed bean, and setData
 * loads the initial values and sends all three to the listener.
 */
package com.pelbelia.beauty.utils;

import com.pelbelia.beauty.bean.MeiYanValueBean;

/**
 * 基础美颜数值管理
 */
public class SimpleDataManager extends BeautyDataManager {

    private static SimpleDataManager sInstance;

    public static SimpleDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new SimpleDataManager();
        }
        return sInstance;
    }

    /**
     * Does not clear the listener and does not notify.
     */
    public SimpleDataManager create() {
        mMeiYanValue = new MeiYanValueBean();
        return this;
    }

    /**
     * 设置初始数值，全部交给监听者
     */
    public void setData(int meiBai, int moPi, int hongRun) {
        mMeiYanValue.setMeiBai(meiBai);
        mMeiYanValue.setMoPi(moPi);
        mMeiYanValue.setHongRun(hongRun);
        // Every flag is true, since the values were just written and a comparison would find no
        // change.
        notifyMeiYan(true, true, true);
    }
}
