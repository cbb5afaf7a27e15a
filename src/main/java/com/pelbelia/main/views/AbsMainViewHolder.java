/*
 * Base for one section of a screen, built on AbsViewHolder. Subclasses supply loadData to fetch
 * their content, and may call setStatusHeight to size a status_bar spacer to the system status
 * bar.
 */
package com.pelbelia.main.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelia.main.R;
import com.pelbelia.common.views.AbsViewHolder;

/**
 * 主页面里的一块界面，loadData 加载数据
 */
public abstract class AbsMainViewHolder extends AbsViewHolder {

    public AbsMainViewHolder(Context context, ViewGroup parentView, Object... args) {
        super(context, parentView, args);
    }

    public abstract void loadData();

    /**
     * 沉浸式状态栏：把布局里 status_bar 的高度设为状态栏高度
     */
    protected void setStatusHeight() {
        View statusBar = findViewById(R.id.status_bar);
        if (statusBar == null) {
            return;
        }
        // Looks up the platform's status_bar_height dimension. An id of 0 means it was not found,
        // and the spacer keeps the height from its layout.
        int resId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBar.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(resId);
        }
    }
}
