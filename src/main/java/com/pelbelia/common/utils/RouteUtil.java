/*
 * Opens the user home screen for the given uid from anywhere, using the shared app context instead
 * of the caller's Activity.
 */
package com.pelbelia.common.utils;

import android.content.Context;
import android.content.Intent;

import com.pelbelia.common.CommonAppContext;
import com.pelbelia.main.activity.UserHomeNewActivity;

/**
 * 页面跳转
 */
public class RouteUtil {

    /**
     * 打开用户主页
     */
    public static void forwardUserHome(String toUid) {
        Context context = CommonAppContext.getInstance();
        Intent intent = new Intent(context, UserHomeNewActivity.class);
        intent.putExtra(UserHomeNewActivity.TO_UID, toUid);
        // Starting an Activity from a context that is not an Activity needs NEW_TASK, so this flag
        // lets the call work whatever CommonAppContext returns.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
