/*
 * Holds the four beauty values as plain ints with no range checks. Each getter and setter pair
 * carries the same JSON key, so fastjson writes and reads one key per value.
 * BeautyDataManager.saveBeautyValue serializes this bean into "config", and an object with those
 * keys parses back into the same fields.
 */
package com.pelbelia.beauty.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 美颜数值：美白、磨皮、红润 0~9，亮度 0~100。
 * 以与 "config"（本地保存）和后台预设相同的键读写。
 */
public class MeiYanValueBean {

    private int mMeiBai;
    private int mMoPi;
    private int mHongRun;
    private int mLiangDu;

    /**
     * A value whose key is missing from parsed JSON keeps the int default of 0.
     */
    @JSONField(name = "skin_whiting")
    public int getMeiBai() {
        return mMeiBai;
    }

    @JSONField(name = "skin_whiting")
    public void setMeiBai(int meiBai) {
        mMeiBai = meiBai;
    }

    @JSONField(name = "skin_smooth")
    public int getMoPi() {
        return mMoPi;
    }

    @JSONField(name = "skin_smooth")
    public void setMoPi(int moPi) {
        mMoPi = moPi;
    }

    @JSONField(name = "skin_tenderness")
    public int getHongRun() {
        return mHongRun;
    }

    @JSONField(name = "skin_tenderness")
    public void setHongRun(int hongRun) {
        mHongRun = hongRun;
    }

    @JSONField(name = "brightness")
    public int getLiangDu() {
        return mLiangDu;
    }

    @JSONField(name = "brightness")
    public void setLiangDu(int liangDu) {
        mLiangDu = liangDu;
    }
}
