/*
 * Base for user-home sections. The constructor passes the viewed user's id as the only extra
 * argument, and processArguments stores it in mToUid.
 */
package com.pelbelia.one.views;

import android.content.Context;
import android.view.ViewGroup;

import com.pelbelia.main.views.AbsMainViewHolder;

/**
 * 用户主页里的一块界面，构造参数为用户id
 */
public abstract class AbsUserHomeViewHolder extends AbsMainViewHolder {

    protected String mToUid;

    public AbsUserHomeViewHolder(Context context, ViewGroup parentView, String toUid) {
        super(context, parentView, toUid);
    }

    @Override
    protected void processArguments(Object... args) {
        // Assumes args[0] is the String given to the constructor; any other type fails this cast.
        mToUid = (String) args[0];
    }
}
