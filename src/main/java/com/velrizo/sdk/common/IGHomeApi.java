/*
 * Declares what a game calls on any channel: set-up, login, logout, pay, extend commands,
 * lifecycle forwarding and the channel code. GHomeApiBase and GHomeChannelBase implement it in
 * layers. Every outcome arrives as a code, a message and a string map; Constants gives the message
 * for each code.
 */
package com.velrizo.sdk.common;

import android.app.Activity;

import java.util.Map;

/**
 * The calls a game makes on a channel.
 */
public interface IGHomeApi {

    /**
     * Every result reaches the game here, on its UI thread.
     */
    interface Callback {
        void callback(int code, String msg, Map<String, String> data);
    }

    void initialize(Activity activity, Map<String, String> initRequest, Callback callback);

    void login(Activity activity, Callback callback);

    void logout(Activity activity, Callback callback);

    /**
     * orderId is the game's own order id; GHomeChannelBase sends it to the server as "gameorder".
     */
    void pay(Activity activity, String orderId, String areaId, String productId, String extend, Callback callback);

    void doExtendUI(Activity activity, int extendRequestCommand, Map<String, String> extendRequest, Callback extendCallback);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    String getChannelCode();
}
