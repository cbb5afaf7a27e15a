/*
 * Maps an online-status number to its drawable resource.
 */
package com.pelbelia.common.utils;

import com.pelbelia.common.R;

/**
 * 图标
 */
public class CommonIconUtil {

    /**
     * 在线状态图标：3在线 2在聊 1勿扰 其他离线
     */
    public static int getOnLineIcon2(int onLineStatus) {
        // Unknown values, including 0, negatives and anything above 3, fall through to the offline
        // icon.
        switch (onLineStatus) {
            case 3:
                return R.drawable.icon_online_3;
            case 2:
                return R.drawable.icon_online_2;
            case 1:
                return R.drawable.icon_online_1;
            default:
                return R.drawable.icon_online_0;
        }
    }
}
