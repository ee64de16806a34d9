package com.velrizo.sdk.common;

import android.app.Activity;

import com.ghomesdk.gameplus.log.LogDebugger;

import java.util.Collections;
import java.util.Map;

/**
 * What every channel shares: handing results to the game, and the calls a channel need not override.
 */
public abstract class GHomeApiBase implements IGHomeApi {

    public static final Map<String, String> EMPTY_MAP = Collections.emptyMap();

    /**
     * Hands the result to the callback on the activity's UI thread. A null callback is ignored.
     */
    public static void doCallback(Activity activity, final IGHomeApi.Callback callback,
                                  final int code, final String msg, final Map<String, String> data) {
        if (callback == null) {
            return;
        }
        LogDebugger.println("GHome.callback --> code=" + code + " msg=" + msg + " data=" + data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.callback(code, msg, data);
            }
        });
    }

    @Override
    public void onCreate(Activity activity) {
        LogDebugger.println("GHomeApiBase.onCreate() ->activity=" + activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogDebugger.println("GHomeApiBase.onResume() ->activity=" + activity);
    }

    @Override
    public void onPause(Activity activity) {
        LogDebugger.println("GHomeApiBase.onPause() ->activity=" + activity);
    }

    @Override
    public void onStop(Activity activity) {
        LogDebugger.println("GHomeApiBase.onStop() ->activity=" + activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogDebugger.println("GHomeApiBase.onDestroy() ->activity=" + activity);
    }

    /**
     * A channel that offers no extend command reports every command as unsupported.
     */
    @Override
    public void doExtendUI(Activity activity, int extendRequestCommand, Map<String, String> extendRequest,
                           IGHomeApi.Callback extendCallback) {
        LogDebugger.println("GHome.doExtendUI() ->command=" + extendRequestCommand + " request=" + extendRequest);
        doCallback(activity, extendCallback, -10869613, Constants.getErrorMsg(-10869613), EMPTY_MAP);
    }
}
