/*
 * Stand-in for the channel's game SDK (a sign-in and billing service, not served by any registry).
 * It signs a local account in and out and answers pay as unpaid. What only the channel's user would
 * cause is set or fired here by a test or a run: loginResult and payResult (what the user does on
 * the login and pay screens), switchAccount, logoutFromFloatWindow and endSession.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {

    private static final String TAG = "BDGameSDK";

    // What the user does on the login screen: 0 signs in, -20 cancels, -21 fails.
    public static int loginResult = 0;
    // What the user does on the pay screen: 0 paid, -30 cancelled, -31 unpaid, -32 pending.
    public static int payResult = -31;

    // What the SDK was given, for whoever looks at it.
    public static Application application;
    public static BDGameSDKSetting setting;
    public static String oldDKAppId;
    public static String oldDKAppKey;
    public static PayOrderInfo lastOrder;
    public static Activity resumedActivity;
    public static boolean floatViewShown;

    private static int accounts;
    private static String loginUid;
    private static String accessToken;
    private static IResponse<Void> changeAccountListener;
    private static IResponse<Void> sessionInvalidListener;

    public static void initApplication(Application app) {
        application = app;
    }

    public static void oldDKSdkSetting(String appId, String appKey) {
        oldDKAppId = appId;
        oldDKAppKey = appKey;
    }

    public static void init(Activity activity, BDGameSDKSetting out, IResponse<Void> response) {
        setting = out;
        String key = out.getAppKey();
        if (out.getAppID() > 0 && key != null && key.length() > 0) {
            response.onResponse(0, "init success", null);
        } else {
            response.onResponse(-10, "init failed: bad appid or appkey", null);
        }
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.d(TAG, "no announcements");
    }

    public static void login(Activity activity, IResponse<Void> response) {
        if (loginResult == 0) {
            signIn();
            response.onResponse(0, "login success", null);
        } else {
            response.onResponse(loginResult, "login not done", null);
        }
    }

    public static String getLoginUid() {
        return loginUid;
    }

    public static String getLoginAccessToken() {
        return accessToken;
    }

    public static void logout() {
        loginUid = null;
        accessToken = null;
    }

    public static void setSuspendWindowChangeAccountListener(Activity activity, IResponse<Void> listener) {
        changeAccountListener = listener;
    }

    public static void setSessionInvalidListener(IResponse<Void> listener) {
        sessionInvalidListener = listener;
    }

    public static void showFloatView(Activity activity) {
        floatViewShown = true;
    }

    public static void closeFloatView(Activity activity) {
        floatViewShown = false;
    }

    public static void pay(Activity activity, PayOrderInfo info, String notifyUrl, IResponse<PayOrderInfo> response) {
        lastOrder = info;
        response.onResponse(payResult, "pay result " + payResult, info);
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    /**
     * The exit flow: the user confirms at once.
     */
    public static void gameExit(Activity activity, OnGameExitListener listener) {
        listener.onGameExit();
    }

    /** The user switches to another account in the float window. */
    public static void switchAccount() {
        signIn();
        changeAccountListener.onResponse(0, "account changed", null);
    }

    /** The user logs out in the float window. */
    public static void logoutFromFloatWindow() {
        logout();
        changeAccountListener.onResponse(-21, "logged out", null);
    }

    /** The session ends. */
    public static void endSession() {
        logout();
        sessionInvalidListener.onResponse(0, "session invalid", null);
    }

    private static void signIn() {
        accounts++;
        loginUid = String.valueOf(20000000 + accounts);
        accessToken = UUID.randomUUID().toString().replace("-", "");
    }
}
