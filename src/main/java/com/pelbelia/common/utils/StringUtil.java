/*
 * Joins its arguments in order. A null argument shows up as the text null, because
 * StringBuilder.append does that.
 */
package com.pelbelia.common.utils;

public class StringUtil {

    /**
     * 拼接字符串
     */
    public static String contact(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String s : args) {
            sb.append(s);
        }
        return sb.toString();
    }
}
