/*
 * Stand-in for the channel SDK's ActivityAnalytics (not served by any registry): keeps which
 * activity's analytics is resumed instead of reporting it.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {

    // The analytics whose activity is in the foreground, or null.
    public static ActivityAnalytics resumed;

    private final Activity activity;

    public ActivityAnalytics(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onResume() {
        resumed = this;
    }

    public void onPause() {
        if (resumed == this) {
            resumed = null;
        }
    }
}
