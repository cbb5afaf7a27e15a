/*
 * Converts dp to pixels using the application's display density.
 */
package com.pelbelia.common.utils;

import com.pelbelia.common.CommonAppContext;

public class DpUtil {

    public static int dp2px(int dpVal) {
        float scale = CommonAppContext.sInstance.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. 5 dp at density 2.75 is 13.75,
        // plus 0.5 gives 14.25, which becomes 14.
        return (int) (scale * dpVal + 0.5f);
    }
}
