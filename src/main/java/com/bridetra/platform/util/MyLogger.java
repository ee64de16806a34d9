/*
 * Logs through android.util.Log under one fixed tag per instance. Each getLogger call makes a new
 * instance, and a null message is logged as "null".
 */
package com.bridetra.platform.util;

import android.util.Log;

/**
 * A tagged logger over android.util.Log.
 */
public class MyLogger {

    private final String tag;

    private MyLogger(String tag) {
        this.tag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
