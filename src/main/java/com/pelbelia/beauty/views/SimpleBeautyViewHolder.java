/*
 * Reuses the whole panel and overrides only the title and the data manager, so the bars load from
 * and write to SimpleDataManager instead.
 */
package com.pelbelia.beauty.views;

import android.content.Context;
import android.view.ViewGroup;

import com.pelbelia.beauty.utils.BeautyDataManager;
import com.pelbelia.beauty.utils.SimpleDataManager;
import com.pelbelia.main.R;

/**
 * 基础美颜面板：与美狐面板相同的拖动条，改动交给 SimpleDataManager
 */
public class SimpleBeautyViewHolder extends BeautyViewHolder {

    public SimpleBeautyViewHolder(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int getTitle() {
        return R.string.beauty_simple;
    }

    @Override
    protected BeautyDataManager getDataManager() {
        // Both show and onProgressChanged call this, so these values never mix with the Meihu
        // manager's.
        return SimpleDataManager.getInstance();
    }
}
