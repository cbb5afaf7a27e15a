/*
 * Callback set on a BeautyDataManager, which passes all three current values together with a
 * changed flag for each.
 */
package com.pelbelia.beauty.interfaces;

/**
 * 美颜数值变化的回调，由推流页面实现
 */
public interface IBeautyEffectListener {

    void onMeiYanChanged(int meiBai, boolean meiBaiChanged, int moPi, boolean moPiChanged, int hongRun, boolean hongRunChanged);

    void onFilterChanged(int filterName);

    boolean isTieZhiEnable();

    boolean isUseMhFilter();
}
