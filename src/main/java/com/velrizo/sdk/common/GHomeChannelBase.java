/*
 * Gives each channel the order login and pay run in. initialize, login and logout move the
 * channel's hooks onto the UI thread. A successful channel login posts the channel's uid and
 * session to the login URL and keeps the returned user id. pay first posts the order to the order
 * URL, with that user id, and only then calls the channel's pay hook with the server's order data.
 * Both posts share one signed form request run on a background thread. Server failures reach the
 * game's callback directly, and the channel hook is then never called.
 */
package com.velrizo.sdk.common;

import android.app.Activity;

import com.ghomesdk.gameplus.log.LogDebugger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs a channel's hooks on the UI thread and does the server steps around them: after the channel's
 * login it exchanges the channel's uid and session for the GHome user id and ticket, and before the
 * channel's pay it creates the order.
 */
public abstract class GHomeChannelBase extends GHomeApiBase {

    /**
     * Starts as EMPTY_MAP, so getScreenOrientation before initialize finds no "orientation" and
     * returns 1 rather than failing.
     */
    private Map<String, String> initRequest = EMPTY_MAP;
    // The GHome user id from the last login, sent with each order.
    private String userId;

    protected abstract void channelInitialUI(Activity activity, Map<String, String> initRequest,
                                             IGHomeApi.Callback callback);

    /**
     * On success it must report code 0 with "uid" and "sessionid" in data, since those two values
     * are what the login exchange posts.
     */
    protected abstract void channelLoginUI(Activity activity, IGHomeApi.Callback callback);

    protected abstract void channelLogoutUI(Activity activity, IGHomeApi.Callback callback);

    /**
     * orderData holds the fields of the server answer's "data" object, each as a string.
     */
    protected abstract void channelPayUI(Activity activity, Map<String, String> orderData,
                                         IGHomeApi.Callback callback);

    protected abstract String getLoginUrl();

    protected abstract String getOrderUrl();

    /**
     * The same key goes on both ends of the signed text, so it must match the key the server
     * checks with.
     */
    protected abstract String getChannelKey();

    protected abstract String getChannelSDKVersion();

    protected abstract String getGHomeSDKVersion();

    /**
     * The init request's "orientation": 1 when absent or not a number; 2 means portrait.
     */
    protected int getScreenOrientation() {
        try {
            // For example, "2" gives 2. An absent value passes null to parseInt, which throws
            // NumberFormatException just as "abc" does, so both give 1.
            return Integer.parseInt(initRequest.get("orientation"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    public void initialize(final Activity activity, final Map<String, String> initRequest,
                           final IGHomeApi.Callback callback) {
        LogDebugger.println("GHome.initialize() -> channel=" + getChannelCode() + " channelSDK="
                + getChannelSDKVersion() + " GHome SDK Version=" + getGHomeSDKVersion());
        // Stored before posting, so channelInitialUI, and getScreenOrientation called from it, see
        // the new request.
        this.initRequest = initRequest;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelInitialUI(activity, initRequest, callback);
            }
        });
    }

    @Override
    public void login(final Activity activity, final IGHomeApi.Callback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelLoginUI(activity, new IGHomeApi.Callback() {
                    @Override
                    public void callback(int code, final String msg, Map<String, String> data) {
                        // A channel failure or cancel passes its code, msg and data to the game
                        // unchanged, and no server call is made.
                        if (code != 0) {
                            doCallback(activity, callback, code, msg, data);
                            return;
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("uid", data.get("uid"));
                        params.put("sessionid", data.get("sessionid"));
                        // If this post fails, the game hears the post's error code and userId
                        // keeps its earlier value.
                        post(activity, getLoginUrl(), params, callback, new Answer() {
                            @Override
                            public void onData(Map<String, String> user) {
                                userId = user.get("user_id");
                                Map<String, String> result = new HashMap<>();
                                result.put("userid", userId);
                                result.put("ticket", user.get("ticket"));
                                // The game gets the channel's success message together with the
                                // server's userid and ticket.
                                doCallback(activity, callback, 0, msg, result);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void logout(final Activity activity, final IGHomeApi.Callback callback) {
        // Cleared before the channel logs out, so a pay after logout sends userid as an empty
        // value.
        userId = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                channelLogoutUI(activity, callback);
            }
        });
    }

    @Override
    public void pay(final Activity activity, String orderId, String areaId, String productId, String extend,
                    final IGHomeApi.Callback callback) {
        LogDebugger.println("GHome.pay() ->orderId=" + orderId + " areaId=" + areaId + " productId=" + productId);
        Map<String, String> params = new HashMap<>();
        params.put("areaid", areaId);
        params.put("productid", productId);
        params.put("userid", userId);
        params.put("gameorder", orderId);
        params.put("ext", extend);
        // The order is created on the server first. If that post fails, channelPayUI is never
        // called and the game hears only the post's error.
        post(activity, getOrderUrl(), params, callback, new Answer() {
            @Override
            public void onData(Map<String, String> orderData) {
                // Already on the UI thread, because post hands its answer over there.
                channelPayUI(activity, orderData, callback);
            }
        });
    }

    private interface Answer {
        void onData(Map<String, String> data);
    }

    /**
     * Posts the signed form off the UI thread. The answer's data goes to {@code answer} on the UI
     * thread; a non-zero code gives -10869602 with the server's message, no answer -10869601.
     */
    private void post(final Activity activity, final String url, final Map<String, String> params,
                      final IGHomeApi.Callback callback, final Answer answer) {
        // Each call gets its own thread, which keeps the network work off the UI thread. Nothing
        // here cancels or joins the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    // Any failure here gives -10869601: connection, timeout, an HTTP error status
                    // thrown by getInputStream, or a body that is not a JSON object.
                    json = new JSONObject(request(url, params));
                } catch (Exception e) {
                    LogDebugger.println("GHome.post " + url + " --> " + e);
                    doCallback(activity, callback, -10869601, Constants.getErrorMsg(-10869601), EMPTY_MAP);
                    return;
                }
                // A missing "code" defaults to -1 and so counts as a refusal. A missing "msg"
                // reaches the game as an empty string.
                if (json.optInt("code", -1) != 0) {
                    doCallback(activity, callback, -10869602, json.optString("msg"), EMPTY_MAP);
                    return;
                }
                final Map<String, String> data = new HashMap<>();
                // A missing "data" gives an empty map. optString turns each value into text, so a
                // number 650 arrives as "650".
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    for (Iterator<String> keys = dataJson.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        data.put(key, dataJson.optString(key));
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answer.onData(data);
                    }
                });
            }
        }).start();
    }

    private String request(String url, Map<String, String> params) throws Exception {
        // Sorted by name and joined a=1&b=2; sign = upper-case hex MD5 of (key + params + key) in lower case.
        StringBuilder plain = new StringBuilder();
        StringBuilder form = new StringBuilder();
        // TreeMap orders keys by String order. For example, {uid=u1, sessionid=s9} gives plain
        // "sessionid=s9&uid=u1" and form "sessionid=s9&uid=u1&sign=…".
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            // Null becomes "" in both the signed text and the form, so the signature matches the
            // body that is sent.
            String value = param.getValue() == null ? "" : param.getValue();
            plain.append(plain.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(value);
            form.append(param.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
        }
        String key = getChannelKey();
        // The lower-casing covers the values as well as the key. Only the signed text is lowered;
        // the form keeps the original case.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((key + plain + key).toLowerCase().getBytes("UTF-8"));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            // %02X on a byte prints negative bytes as unsigned, so the 16 digest bytes always
            // become 32 hex characters.
            sign.append(String.format("%02X", b));
        }
        // Appended last, after the trailing '&' the loop leaves, so the form ends with sign.
        form.append("sign=").append(sign);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each phase, connecting and reading, may take up to 10 seconds before throwing.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }
}
