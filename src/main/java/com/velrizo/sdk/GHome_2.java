/*
 * Adapts the GHome channel interface to the Baidu game SDK: initialization, login, logout,
 * payment, exit, and forwarding of Activity lifecycle events. getInstance hands out one lazily
 * created instance. Each Baidu result code is mapped to a GHome code and reported through
 * GHomeApiBase.doCallback. channelInitialUI keeps its Activity and callback in fields. After each
 * successful login, the account-switch and session-invalid listeners are registered against those
 * saved values, so initialization must run before login. Server URLs, channel code, key and
 * version strings are supplied to the base class through the getter overrides.
 */
package com.velrizo.sdk;

import android.app.Activity;
import android.util.Log;

import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.GHomeApiBase;
import com.velrizo.sdk.common.GHomeChannelBase;
import com.velrizo.sdk.common.IGHomeApi;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.log.LogDebugger;
import com.ghomesdk.gameplus.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class GHome_2 extends GHomeChannelBase {
    // 渠道配置
    private static final String CHANNEL_SDK_VERSION = "V4.3.1_201907021608";
    /**
     * Returned by getChannelKey to the base class.
     */
    private static final String GHOME_KEY = "YOUR_GHOME_CHANNEL_KEY";

    /**
     * Market code reported by getChannelCode.
     */
    private static final String CHANNEL_MARKET_CODE = "G11";

    // 该渠道的接口url的路径
    private static final String LOGIN_URL = "/v1/gchannel/third/account/baidu/newuser";
    /**
     * Paths joined onto Config.DOMAIN by getLoginUrl and getOrderUrl.
     */
    private static final String PAY_ORDER_URL = "/v1/gchannel/third/pay/baidu/order";

    /**
     * Saved by channelInitialUI and used after login to register the account-switch and session
     * listeners, so those events report to the init callback.
     */
    private Activity initActivity;
    private IGHomeApi.Callback initCallback;

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static GHome_2 instance;
    /**
     * Created in onCreate, or in onResume if onCreate did not create it; onPause needs it to
     * exist.
     */
    private ActivityAnalytics mActivityAnalytics;

    public static GHome_2 getInstance() {
        if (instance == null) {
            instance = new GHome_2();
        }
        return instance;
    }

    @Override
    protected void channelInitialUI(final Activity activity,
                                    Map<String, String> initRequest,
                                    final IGHomeApi.Callback callback) {
        this.initActivity = activity;
        this.initCallback = callback;

        Log.e("ghomebxmy", "channelInitialUI: data keys: " + initRequest.keySet());

        // appid and appkey are required, while the dkappid and dkappkey pair is optional.
        String appId = initRequest.get("appid");
        String appKey = initRequest.get("appkey");
        String oldAppId = initRequest.get("dkappid");
        String oldAppKey = initRequest.get("dkappkey");

        // Missing credentials fail fast with -10869610 without touching the SDK.
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appKey)) {
            doCallback(activity, callback, -10869610, "初始化失败，渠道参数配置错误", EMPTY_MAP);
            return;
        }
        final BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        // 应用ID
        setting.setAppID(Integer.valueOf(appId));

        // 应用KEY
        setting.setAppKey(appKey);
        // SDK的调用方向
        int screenOrientation = getScreenOrientation();

        // A screen orientation value of 2 selects portrait; every other value selects landscape.
        if (screenOrientation == 2) {
            setting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        } else {
            setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        }
        // The extra pair is passed to the SDK only when both values are present.
        if (StringUtils.isNotEmpty(oldAppId) && StringUtils.isNotEmpty(oldAppKey)) {
            BDGameSDK.oldDKSdkSetting(oldAppId, oldAppKey);
        }
        System.out.println("百度渠道初始化....");
        BDGameSDK.init(activity, setting, new IResponse<Void>() {
            @Override
            public void onResponse(final int resultCode, String resultDesc, Void extraData) {
                System.out.println();
                System.out.println("百度渠道初始化 resultCode:" + resultCode + " " + resultDesc + " " + extraData);
                Log.e("ghomebxmy", "BDGameSDK.init: resultCode:" + resultCode + " " + resultDesc + " " + extraData);

                // 0 fetches the announcement and reports success; -10 and any other code report
                // -10869610.
                switch (resultCode) {
                    case 0:
                        System.out.println("百度渠道初始化成功");
                        LogDebugger.println("GHome.init --> BDGameSDK.getAnnouncementInfo");
                        BDGameSDK.getAnnouncementInfo(activity);
                        GHomeApiBase.doCallback(activity, callback, 0, "初始化成功", EMPTY_MAP);
                        break;
                    case -10:
                        System.out.println("百度渠道初始化失败");
                        GHomeApiBase.doCallback(activity, callback, -10869610, "初始化失败", EMPTY_MAP);
                        break;
                    default:
                        System.out.println("百度渠道初始化失败其他");
                        GHomeApiBase.doCallback(activity, callback, -10869610, "初始化失败", EMPTY_MAP);

                }
            }
        });
    }

    /**
     * Registers the account-switch and session-invalid listeners with the SDK. Every event is
     * reported to the given callback, which callers pass as the one saved at init.
     */
    private void setListenersAfterInitSuccess(final Activity activity, final IGHomeApi.Callback callback) {
        BDGameSDK.setSuspendWindowChangeAccountListener(activity, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                LogDebugger.println("GHomeChangeAccount --> " + resultCode + " " + resultDesc + " " + extraData);
                // 0 reports code 3 with the new uid and session id, and -21 reports code 1. -20
                // and any other code send nothing.
                switch (resultCode) {
                    case -20:
                        break;
                    case 0:
                        String uid = BDGameSDK.getLoginUid();
                        String sessionid = BDGameSDK.getLoginAccessToken();
                        Map<String, String> extraMap = new HashMap<>();
                        extraMap.put("uid", uid);
                        extraMap.put("sessionid", sessionid);
                        GHomeApiBase.doCallback(activity, callback, 3, Constants.getErrorMsg(3), extraMap);
                        break;
                    case -21:
                        GHomeApiBase.doCallback(activity, callback, 1, Constants.getErrorMsg(1), EMPTY_MAP);
                        break;
                    default:
                }
            }
        });
        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // Only 0 reports code 1, with an empty map; other codes are ignored.
                switch (resultCode) {
                    case 0:
                        LogDebugger.println("GHome.SKD.setSessionInvalidListener>session invalid--->logout");

                        GHomeApiBase.doCallback(activity, callback, 1, "注销成功", new HashMap<String, String>());
                        break;
                    default:
                }
            }
        });
    }

    @Override
    protected void channelLoginUI(final Activity activity, final IGHomeApi.Callback callback) {
        BDGameSDK.login(activity, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                LogDebugger.println("GHome.login --> " + resultCode + " " + resultDesc + " " + extraData);
                Log.e("ghomebxmy", "BDGameSDK.login: resultCode:" + resultCode + " " + resultDesc + " " + extraData);

                // 0 reports success with uid and sessionid, -20 maps to -100, and any other code
                // maps to -10869608.
                switch (resultCode) {
                    case 0:
                        // 登陆成功回调
                        String uid = BDGameSDK.getLoginUid();
                        String token = BDGameSDK.getLoginAccessToken();
                        Map<String, String> extraMap = new HashMap<>();
                        extraMap.put("uid", uid);
                        extraMap.put("sessionid", token);

                        // 登陆成功，设置回调
                        LogDebugger.println("GHome.login --> BDGameSDK.setListenersAfterInitSuccess");
                        // Registered again on every successful login, using the Activity and
                        // callback from initialization rather than the login ones.
                        setListenersAfterInitSuccess(initActivity, initCallback);


                        Log.e("sdfewrtr", "BDGameSDK.showFloatView");
                        // 显示悬浮按钮
                        BDGameSDK.showFloatView(activity);
                        GHomeApiBase.doCallback(activity, callback, 0, "登录成功", extraMap);
                        break;
                    case -20:
                        GHomeApiBase.doCallback(activity, callback, -100, Constants.getErrorMsg(-100), EMPTY_MAP);
                        break;
                    default:
                        GHomeApiBase.doCallback(activity, callback, -10869608, Constants.getErrorMsg(-10869608), EMPTY_MAP);
                }
            }
        });
    }

    @Override
    protected void channelLogoutUI(Activity activity, IGHomeApi.Callback callback) {
        // Success is reported right after the SDK logout call, without waiting for any SDK result.
        BDGameSDK.logout();
        doCallback(activity, callback, 0, "", EMPTY_MAP);
    }

    @Override
    protected void channelPayUI(final Activity activity,
                                Map<String, String> orderData,
                                final IGHomeApi.Callback callback) {
        // money is a decimal string converted to cents by multiplying and rounding, so "6.5"
        // becomes 650. A missing or non-numeric value throws NumberFormatException.
        float moneyAmount = Float.parseFloat(orderData.get("money"));
        long totalPriceCent = Math.round(moneyAmount * 100f);
        String productName = orderData.get("item_name");
        // exchange_ratio must be an integer string or parseInt throws before the order is sent.
        int ratio = Integer.parseInt(orderData.get("exchange_ratio"));
        String gameBiName = orderData.get("gamebi_name");
        String gameOrderId = orderData.get("gorder_id");
        PayOrderInfo orderInfo = new PayOrderInfo();
        orderInfo.setCooperatorOrderSerial(gameOrderId);
        orderInfo.setProductName(productName);
        orderInfo.setTotalPriceCent(totalPriceCent);
        orderInfo.setExtInfo(gameBiName);
        orderInfo.setRatio(ratio);
        // Tags the order with the uid of the current Baidu login.
        orderInfo.setCpUid(BDGameSDK.getLoginUid());

        BDGameSDK.pay(activity, orderInfo, null, new IResponse<PayOrderInfo>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, PayOrderInfo payOrderInfo) {
                LogDebugger.println("Ghome.channelPayUI --> resultDes:" + resultDesc);
                // 0 reports 0, -32 reports -10869605, -31 reports -10869604 and -30 reports
                // -10869609. Any other code reaches no case and the callback is not invoked.
                switch (resultCode) {
                    case 0:
                        GHomeApiBase.doCallback(activity, callback, 0, "", new HashMap<String, String>());
                        break;
                    case -32:
                        GHomeApiBase.doCallback(activity, callback, -10869605, "", new HashMap<String, String>());
                        break;
                    case -31:
                        GHomeApiBase.doCallback(activity, callback, -10869604, Constants.getErrorMsg(-10869604), new HashMap<String, String>());
                        break;
                    case -30:
                        GHomeApiBase.doCallback(activity, callback, -10869609, Constants.getErrorMsg(-10869609), new HashMap<String, String>());
                        break;
                }
            }

        });
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        Log.e("yishiliu", "checkingpermission");
        LogDebugger.println("GHome.create() ->activity=" + activity);
        // Analytics is bound to the Activity passed in here and forwarded in onResume and onPause.
        mActivityAnalytics = new ActivityAnalytics(activity);
        LogDebugger.println("GHome.create() -> end");
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        LogDebugger.println("GHome.destroy()->activity=" + activity);
        LogDebugger.println("GHome.destroy() -> end");
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Covers a resume that arrives without an earlier onCreate on this instance.
        if (mActivityAnalytics == null) {
            mActivityAnalytics = new ActivityAnalytics(activity);
        }
        LogDebugger.println("GHome.resume() ->activity=" + activity);
        BDGameSDK.onResume(activity);
        mActivityAnalytics.onResume();

        LogDebugger.println("GHome.resume() -> end");
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        LogDebugger.println("GHome.pause() ->activity=" + activity);
        BDGameSDK.onPause(activity);
        mActivityAnalytics.onPause();
        LogDebugger.println("GHome.pause() -> end");
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        LogDebugger.println("GHome.stop() ->activity=" + activity);
        LogDebugger.println("GHome.stop() -> end");
    }

    @Override
    public void doExtendUI(final Activity activity, int extendRequestCommand, Map<String, String> extendRequest, final IGHomeApi.Callback extendCallback) {
        // The base class gets a null callback, so only this method reports the result.
        super.doExtendUI(activity, extendRequestCommand, extendRequest, null);
        final Map<String, String> extraMap = new HashMap<>();
        // Echoes the command number back in every result map so the caller can tell the replies
        // apart.
        extraMap.put("doExtendRequestCommand", String.valueOf(extendRequestCommand));

        switch (extendRequestCommand) {
            // 退出游戏
            case 1005:
                BDGameSDK.gameExit(activity, new OnGameExitListener() {
                    @Override
                    public void onGameExit() {
                        LogDebugger.println("GHome.gameExit --> onGameExit");
                        BDGameSDK.closeFloatView(activity);
                        GHomeApiBase.doCallback(activity, extendCallback, 0, Constants.getErrorMsg(0), extraMap);
                    }
                });
                break;
            default:
                // Any other command is answered at once with -10869613.
                doCallback(activity, extendCallback, -10869613, Constants.getErrorMsg(-10869613), extraMap);
        }
    }

    @Override
    protected String getLoginUrl() {
        return Config.DOMAIN + LOGIN_URL;
    }

    @Override
    protected String getOrderUrl() {
        return Config.DOMAIN + PAY_ORDER_URL;
    }

    @Override
    public String getChannelCode() {
        return CHANNEL_MARKET_CODE;
    }

    @Override
    protected String getChannelKey() {
        return GHOME_KEY;
    }

    @Override
    protected String getChannelSDKVersion() {
        return CHANNEL_SDK_VERSION;
    }

    @Override
    protected String getGHomeSDKVersion() {
        return Version.VERSION;
    }
}
