/*
 * Debounces clicks across the app with one static timestamp shared by every caller.
 */
package com.pelbelia.common.utils;

/**
 * 防止重复点击
 */
public class ClickUtil {

    private static final long INTERVAL = 500;
    private static long sLastClickTime;

    public static boolean canClick() {
        long curTime = System.currentTimeMillis();
        // A call 300 ms after the last accepted click returns false and leaves the timestamp
        // alone. A call 500 ms or more after it is accepted and resets the timestamp.
        if (curTime - sLastClickTime < INTERVAL) {
            return false;
        }
        sLastClickTime = curTime;
        return true;
    }
}
