/*
 * Stand-in for the GHome core library's LogDebugger (not served by any registry): prints to the
 * Android log under the tag "LogDebugger".
 */
package com.ghomesdk.gameplus.log;

import android.util.Log;

public class LogDebugger {

    public static void println(String msg) {
        Log.d("LogDebugger", String.valueOf(msg));
    }
}
