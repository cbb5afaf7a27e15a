/*
 * Keeps one MeiYanValueBean and an optional listener shared by its subclasses. Panels call
 * setMeiYan, which stores the values and forwards them through notifyMeiYan, the hook subclasses
 * override to gate or force notifications. saveBeautyValue writes the bean as JSON under "config",
 * and release drops the listener.
 */
package com.pelbelia.beauty.utils;

import com.alibaba.fastjson.JSON;
import com.pelbelia.beauty.bean.MeiYanValueBean;
import com.pelbelia.beauty.interfaces.IBeautyEffectListener;
import com.pelbelia.common.utils.SpUtil;

/**
 * 美颜数值管理（美狐和基础美颜共用）：保存数值，把每次变化告诉监听者，保存到 "config"
 */
public abstract class BeautyDataManager {

    protected MeiYanValueBean mMeiYanValue = new MeiYanValueBean();
    protected IBeautyEffectListener mMeiYanChangedListener;

    public void setMeiYanChangedListener(IBeautyEffectListener listener) {
        mMeiYanChangedListener = listener;
    }

    public MeiYanValueBean getMeiYanValue() {
        return mMeiYanValue;
    }

    /**
     * 设置美白、磨皮、红润，只把变化了的告诉监听者
     */
    public void setMeiYan(int meiBai, int moPi, int hongRun) {
        // The flags are computed before the setters below, because comparing after them would
        // always give false.
        boolean meiBaiChanged = meiBai != mMeiYanValue.getMeiBai();
        boolean moPiChanged = moPi != mMeiYanValue.getMoPi();
        boolean hongRunChanged = hongRun != mMeiYanValue.getHongRun();
        mMeiYanValue.setMeiBai(meiBai);
        mMeiYanValue.setMoPi(moPi);
        mMeiYanValue.setHongRun(hongRun);
        notifyMeiYan(meiBaiChanged, moPiChanged, hongRunChanged);
    }

    protected void notifyMeiYan(boolean meiBaiChanged, boolean moPiChanged, boolean hongRunChanged) {
        // No call is made when nothing changed or no listener is set. Example: current values
        // 3,4,5 and input 3,6,5 send (3,false,6,true,5,false).
        if (mMeiYanChangedListener != null && (meiBaiChanged || moPiChanged || hongRunChanged)) {
            mMeiYanChangedListener.onMeiYanChanged(mMeiYanValue.getMeiBai(), meiBaiChanged,
                    mMeiYanValue.getMoPi(), moPiChanged, mMeiYanValue.getHongRun(), hongRunChanged);
        }
    }

    /**
     * 保存当前美颜数值，推流页面下次打开时从 "config" 读取
     */
    public void saveBeautyValue() {
        // Brightness is saved too, although setMeiYan never changes it.
        SpUtil.getInstance().setStringValue("config", JSON.toJSONString(mMeiYanValue));
    }

    public void release() {
        // The values stay in the bean; only the callback target is cleared.
        mMeiYanChangedListener = null;
    }
}
