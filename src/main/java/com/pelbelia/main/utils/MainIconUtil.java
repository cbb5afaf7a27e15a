/*
 * Maps a live room's numeric type to the drawable shown as its corner badge.
 */
package com.pelbelia.main.utils;

import com.pelbelia.main.R;

public class MainIconUtil {

    /**
     * 直播类型角标：0 普通 1 密码 2 门票 3 计时
     */
    public static int getLiveTypeIcon(int type) {
        // Type 0 and any value outside 1 to 3, such as 5 or -1, get the normal icon.
        switch (type) {
            case 1:
                return R.drawable.icon_live_type_pwd;
            case 2:
                return R.drawable.icon_live_type_pay;
            case 3:
                return R.drawable.icon_live_type_time;
            default:
                return R.drawable.icon_live_type_normal;
        }
    }
}
