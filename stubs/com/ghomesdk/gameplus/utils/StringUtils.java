/*
 * Stand-in for the GHome core library's StringUtils (not served by any registry).
 */
package com.ghomesdk.gameplus.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
