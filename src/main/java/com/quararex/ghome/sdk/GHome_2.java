/*
 * Adapts the GHomeApiBase game interface to two libraries: GamePlus, which handles the handshake,
 * device identity, activation and order checks against Config.DOMAIN, and BDGameSDK, the channel
 * SDK that shows the login and payment screens. initialize fetches channel parameters through
 * GamePlus, configures and starts BDGameSDK, and sets initFlag. Login and account-switch events
 * run a handshake, post the channel uid and token to the server, and store the returned userid and
 * ticket before setting hasLogin. pay requires hasLogin, posts a signed order request, passes the
 * returned price and order ids to BDGameSDK.pay, and confirms success with
 * GamePlus.checkOrderStatus. Results reach the game through doCallback or doToastAndCallback, and
 * most methods post their work to the activity's UI thread.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.shandagames.gameplus.GamePlus;
import com.shandagames.gameplus.api.impl.network.GLPostRequest;
import com.shandagames.gameplus.api.impl.network.GLRequestExecutor;
import com.shandagames.gameplus.callback.CheckPayOrderStatusCallback;
import com.shandagames.gameplus.callback.ConfigurationCallback;
import com.shandagames.gameplus.callback.LogoutCallback;
import com.shandagames.gameplus.callback.my_activateCodeCallback;
import com.shandagames.gameplus.callback.my_handshakeCallback;
import com.shandagames.gameplus.config.Config;
import com.shandagames.gameplus.log.LogDebugger;
import com.shandagames.gameplus.model.LoginInfoModel;
import com.shandagames.gameplus.util.DESUtil;
import com.shandagames.gameplus.util.EncoderUtil;
import com.shandagames.gameplus.util.IMEIUtil;
import com.shandagames.gameplus.util.MD5Util;
import com.shandagames.gameplus.util.SignUtil;
import com.quararex.ghome.sdk.common.Constants;
import com.quararex.ghome.sdk.common.GHomeApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class holds a single shared instance, and its flags and userid are static, so all activities
 * see one login and initialisation state.
 */
public final class GHome_2 extends GHomeApiBase {

    /**
     * Placed at both ends of the raw payment parameter string before hashing, so the server must
     * use the same value to check the pay signature.
     */
    private static final String KEY = "YOUR_SIGN_KEY";

    /**
     * The same code is passed to GamePlus.setMarketCode, used to request the channel
     * configuration, and returned by getChannelCode.
     */
    private static final String CHANNEL_MARKET_CODE = "G11";
    /**
     * This string is written to the log and passed to GamePlus.setChannelSdkVersion during
     * initialisation.
     */
    private static final String ChannelSDKVersion = "V3.5.2_201511041203";
    /**
     * Created on the first getInstance call and then reused.
     */
    private static GHome_2 instance;

    /**
     * Both lifecycle helpers are built in create(), and each lifecycle method null-checks them, so
     * calls made before create() do nothing for them.
     */
    private ActivityAnalytics mActivityAnalytics;
    private ActivityAdPage mActivityAdPage;
    /**
     * Kept from the latest initialize call, because the account-switch and session-invalid
     * listeners report through this callback and initActivity instead of any login caller.
     */
    private IGHomeApi.Callback initCallback = null;
    private Activity initActivity;
    /**
     * Set only by doExtend command 1004; when the ad page closes, this callback is called with
     * code 0 and an empty map.
     */
    private IGHomeApi.Callback extendCallback;

    /**
     * Becomes true only when BDGameSDK.init reports 0, and destroy clears it. login refuses to run
     * without it, and a repeat initialize answers at once when it is set.
     */
    private static boolean initFlag = false;
    /**
     * Set after a completed login or account switch. Logout, destroy, an account switch and
     * session invalidation clear it. pay and showFloatIcon check it.
     */
    private static boolean hasLogin = false;

    /**
     * Filled from the server's user_id field during login, sent in every pay request, and cleared
     * by logout; pay can therefore read null if no login has stored it.
     */
    private static String userid = null;// 用户业务系统id userid

    /**
     * Lazily creates the instance on first use and returns the same object on later calls.
     */
    public static GHome_2 getInstance() {
        if (instance == null) {
            instance = new GHome_2();
        }
        return instance;
    }

    /**
     * Forwards the host activity's resume to the analytics and ad-page helpers on the UI thread.
     */
    @Override
    public void resume(final Activity activity) {
        LogDebugger.println("GHome.resume() ->activity=" + activity);
        // The work is posted rather than run directly, so the helpers are resumed after this
        // method returns when it is called off the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityAnalytics != null) {
                    mActivityAnalytics.onResume();
                }

                if (mActivityAdPage != null) {
                    mActivityAdPage.onResume();
                }
                LogDebugger.println("GHome.resume() -> end");
            }
        });
    }

    /**
     * Mirrors resume: pauses the analytics and ad-page helpers on the UI thread when they exist.
     */
    @Override
    public void pause(final Activity activity) {
        LogDebugger.println("GHome.pause() ->activity=" + activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityAnalytics != null) {
                    mActivityAnalytics.onPause();
                }

                if (mActivityAdPage != null) {
                    mActivityAdPage.onPause();
                }
                LogDebugger.println("GHome.pause() -> end");
            }
        });

    }

    /**
     * Only the ad page has a stop hook; the analytics helper is not told about stop.
     */
    @Override
    public void stop(final Activity activity) {
        LogDebugger.println("GHome.stop() ->activity=" + activity);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mActivityAdPage != null) {
                    mActivityAdPage.onStop();
                }

                LogDebugger.println("GHome.stop() -> end");
            }
        });
    }

    /**
     * Builds the lifecycle helpers on the UI thread; resume, pause, stop and destroy only reach
     * them once this runnable has run.
     */
    @Override
    public void create(final Activity activity) {
        LogDebugger.println("GHome.create() ->activity=" + activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivityAnalytics = new ActivityAnalytics(activity);
                // The close listener reads extendCallback when the page closes, so a 1004
                // registration made after create() still receives the notice.
                mActivityAdPage = new ActivityAdPage(activity, new ActivityAdPage.Listener() {
                    @Override
                    public void onClose() {
                        if (extendCallback != null) {
                            doCallback(activity, extendCallback, 0, "", new HashMap<String, String>());
                        }
                    }
                });

                LogDebugger.println("GHome.create() -> end");
            }
        });
    }

    /**
     * Taken from the channel configuration's required appkey field and passed to
     * BDGameSDKSetting.setAppKey.
     */
    private static String appKey = null;
    /**
     * Only ever assigned true, when the configuration's orientation is 2. It also chooses the
     * layout of the activation view and the order-status check.
     */
    private static boolean isPortrait = false;

    /**
     * Runs in two stages. A repeat call reports success at once. Otherwise it sets the GamePlus
     * market code and versions, initialises GamePlus, fetches the channel parameters, and then
     * configures and starts BDGameSDK. The game is told the outcome only after BDGameSDK.init
     * answers or parsing fails.
     */
    @Override
    public void initialize(final Activity activity, final String gameId, final IGHomeApi.Callback callback) {
        // 日志
        LogDebugger.println("GHome.initialize() -> activity=" + activity + "GHome Core SDK Version=v3.3.2.3GHome SDK Version=3.3.3.1"
                + "channelSDK=" + ChannelSDKVersion + "gameId=" + gameId + "callback=" + callback);

        // These are saved before the work is posted because the global listeners registered below
        // read these fields, not the callback of a later login call.
        initCallback = callback;
        initActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 如果已经初始化过
                if (initFlag) {
                    // This short path uses the five-argument doCallback with code 0, while the
                    // first success uses the longer form below, so the game receives two different
                    // shapes of success.
                    doCallback(activity, callback, 0, "初始化成功", new HashMap<String, String>());
                } else {
                    // 初始化
                    GamePlus.setMarketCode(CHANNEL_MARKET_CODE);

                    // 设置渠道sdk版本
                    GamePlus.setSdkVersion("3.3.3.1");
                    // The market code and versions are set before my_initGame, and the
                    // configuration request below is made for the same CHANNEL_MARKET_CODE.
                    GamePlus.setChannelSdkVersion(ChannelSDKVersion);
                    // gameplus初始化
                    GamePlus.my_initGame(activity, gameId);
                    // 通过渠道获取对应的渠道参数
                    GamePlus.my_getAppConfiguration(activity, CHANNEL_MARKET_CODE, new ConfigurationCallback() {
                        @Override
                        public void callback(int respCode, String respMsg, String data) {
                            // respCode is only logged; whether setup goes on is decided by whether
                            // data parses and holds the required keys.
                            LogDebugger.println("GHome.initialize() -> code=" + respCode);
                            try {
                                // A parse error or a missing appid or appkey (getString throws)
                                // goes to the catch below, which reports -10869610 with the
                                // exception message.
                                JSONObject mJson = new JSONObject(data);
                                //log
                                final int intLogLevel = mJson.optInt("log_enable", 0);
                                //百度id
                                final String appId = mJson.getString("appid");
                                // The two optional dk values default to empty strings and are only
                                // passed to BDGameSDK.oldDKSdkSetting.
                                final String dkappID = mJson.optString("dkappid", "");
                                final String dkappKey = mJson.optString("dkappkey", "");
                                appKey = mJson.getString("appkey");
                                //横竖屏
                                int orientation = mJson.optInt("orientation", 1);
                                if (orientation == 2) {
                                    isPortrait = true;
                                }
                                // The channel SDK setup is posted back to the UI thread, separate
                                // from the configuration callback that parsed the values.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean logEnabled = false;
                                        // Only a log_enable of exactly 1 turns on GamePlus
                                        // logging; the default 0 and every other value leave it
                                        // off.
                                        if (intLogLevel == 1) {
                                            logEnabled = true;
                                        }
                                        //是否输出日志
                                        GamePlus.setLogEnabled(logEnabled);
                                        //初始化需要的信息
                                        BDGameSDKSetting appInfo = new BDGameSDKSetting();
                                        //应用在百度开放平台申请的APPID
                                        appInfo.setDomain(BDGameSDKSetting.Domain.RELEASE);
                                        // appid arrives as a string, so it is converted to an
                                        // Integer here for BDGameSDKSetting.setAppID.
                                        appInfo.setAppID(Integer.valueOf(appId));
                                        //App Key
                                        appInfo.setAppKey(appKey);
                                        //横竖屏
                                        if (isPortrait) {
                                            // The SDK orientation follows isPortrait, so the login
                                            // and payment screens match the value set from the
                                            // configuration.
                                            appInfo.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
                                            LogDebugger.println("ghome orientation --> portrait!");
                                        } else {
                                            appInfo.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
                                            LogDebugger.println("ghome orientation --> landscape!");
                                        }
                                        //开发者切换账号接口，开发者必须进行接入
                                        BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {
                                            // Fires when the user switches account from the SDK's
                                            // floating window. It clears hasLogin first and then
                                            // runs the account-switch login flow with the stored
                                            // initialize activity and callback.
                                            @Override
                                            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                                                System.out.println("extraData ====    " + resultCode + " " + resultDesc + " " + extraData);
                                                hasLogin = false;
                                                doChangeAccountLogin(initActivity, initCallback, resultCode);
                                            }
                                        });
                                        //session失效监听器
                                        BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
                                            @Override
                                            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                                                // Only resultCode 0 counts as session loss. The game
                                                // then gets code 1 through the stored initialize
                                                // callback, and hasLogin is cleared so pay and the
                                                // float icon stop working until the next login.
                                                if (resultCode == 0) {
                                                    System.out.println("session invalid--->logout");
                                                    hasLogin = false;
                                                    doCallback(initActivity, initCallback, 1, "注销成功", new HashMap<String, String>());
                                                }
                                            }
                                        });
                                        //兼容旧dk
                                        BDGameSDK.oldDKSdkSetting(dkappID, dkappKey);
                                        //处理初始化
                                        BDGameSDK.init(activity, appInfo, new IResponse<Void>() {
                                            @Override
                                            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                                                // On code 0, initFlag is set, success is reported,
                                                // and the announcement is requested. Any other code
                                                // reports -10869610 and leaves initFlag false, so a
                                                // later initialize call retries the whole setup.
                                                switch (resultCode) {
                                                    case 0:
                                                        initFlag = true;
                                                        // The first number is 1, the value this file uses
                                                        // for every initialize result reported through the
                                                        // eight-argument form, followed by result code 0.
                                                        doCallback(activity, callback, 1, "初始化成功", "", 0, "初始化成功", new HashMap<String, String>());
                                                        // 初始化成功后获取公告信息
                                                        BDGameSDK.getAnnouncementInfo(activity);
                                                        break;
                                                    default:
                                                        doToastAndCallback(activity, callback, 1, "初始化失败", "", -10869610, Constants.getErrorMsg(-10869610), new HashMap<String, String>());
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The toast text includes the exception message, while the text
                                // sent to the callback is fixed.
                                doToastAndCallback(activity, callback, 1, "初始化失败:" + e.getMessage(), "", -10869610, "初始化失败", new HashMap<String, String>());
                            }

                        }
                    });
                }
            }// end of run
        });
    }

    /**
     * Clears both static flags on the UI thread, destroys the ad page and shuts down BDGameSDK. A
     * later login is refused until initialize succeeds again.
     */
    @Override
    public void destroy(final Activity activity) {
        LogDebugger.println("GHome.destroy()->activity=" + activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFlag = false;
                hasLogin = false;

                if (mActivityAdPage != null) {
                    mActivityAdPage.onDestroy();
                }

                BDGameSDK.destroy();
                LogDebugger.println("GHome.destroy() -> end");
            }
        });

    }

    // 登陆接口
    @Override
    public void login(final Activity activity, final IGHomeApi.Callback callback) {
        LogDebugger.println("GHome.login() ->activity=" + activity + "callback=" + callback);
        // 未初始化 ，初始化失败编码
        if (!initFlag) {
            // This refusal runs on the caller's thread and returns at once, without BDGameSDK
            // being called.
            doCallback(activity, callback, -10869611, "没有初始化", new HashMap<String, String>());
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // BDGameSDK shows its login screen, and its result code is passed straight to
                    // dologin.
                    BDGameSDK.login(new IResponse<Void>() {
                        @Override
                        public void onResponse(int resultCode, String resultDesc, Void extraData) {
                            System.out.println("extraData ====    " + resultCode + " " + resultDesc + " " + extraData);
                            dologin(activity, callback, resultCode);
                        }
                    });
                }
            });
        }// end of else
    }

    /**
     * Turns a BDGameSDK login result into a game login. On 0 it runs a GamePlus handshake, posts
     * the channel uid and token with an encrypted device id to the server, stores the returned
     * ticket and userid, and asks for an activation code when the server requires one. -21 reports
     * failure, -20 reports cancel, and any other code sends no callback at all.
     */
    public void dologin(final Activity activity, final IGHomeApi.Callback callback, int resultCode) {
        switch (resultCode) {
            case 0:
                // The uid and access token are read after a successful login and placed unencoded
                // into the server URL by getLoginUrl.
                final String baiduUserId = BDGameSDK.getLoginUid();
                final String baiduSessionId = BDGameSDK.getLoginAccessToken();
                GamePlus.my_handshake(activity, new my_handshakeCallback() {
                    @Override
                    @SuppressWarnings("rawtypes")
                    public void callback(Map resultMap) {
                        // 握手成功
                        if (resultMap != null && resultMap.get("code") != null && "0".equals(resultMap.get("code"))) {
                            // Handshake success needs a code entry equal to the String "0"; a
                            // missing map, a missing code, or any other value takes the
                            // handshake-failure branch.
                            String deviceid = GamePlus.getDeviceId(activity);
                            String oriParas = "deviceid=" + deviceid;
                            // The signature covers the plain "deviceid=..." text, while the URL
                            // carries that same text encrypted.
                            final String signStr = SignUtil.sign(oriParas);

                            String cipherStr = "";
                            try {
                                // If encryption throws, cipherStr stays the empty string and the
                                // request is still sent with an empty cipher.
                                cipherStr = DESUtil.des3encrypt(oriParas, Config.RANDOM_KEY);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // The POST body is empty; all login data travels in the URL, and the
                            // signature is passed as the third argument.
                            GLPostRequest getUserIdRequest = new GLPostRequest(getLoginUrl(baiduSessionId, baiduUserId, cipherStr), "", signStr) {
                                @SuppressWarnings({"rawtypes", "unchecked"})
                                @Override
                                protected void onSuccess(Map map) {
                                    final Map<String, String> retMap = new HashMap<String, String>();
                                    try {
                                        // The response's data field must be a JSON string with
                                        // ticket, user_id and activation. A missing field throws
                                        // and is reported as -10869608.
                                        String dataStr = (String) map.get("data");
                                        JSONObject mjson = new JSONObject(dataStr);
                                        final String ticket = mjson.getString("ticket");
                                        // userid and the GamePlus login info are stored before
                                        // activation finishes, so they stay set even if the user
                                        // cancels activation.
                                        userid = mjson.getString("user_id");
                                        String activation = mjson.getString("activation");
                                        LoginInfoModel loginInfo = new LoginInfoModel();
                                        loginInfo.setUserid(userid);
                                        loginInfo.setTicket(ticket);
                                        GamePlus.setLoginInfo(activity, loginInfo);
                                        // Only an activation value of "1" opens the activation
                                        // view; every other value finishes the login at once.
                                        if ("1".equals(activation)) {
                                            my_activateCodeCallback activateCodecall = new my_activateCodeCallback() {
                                                @Override
                                                public void callback(int code, Map<?, ?> mdata) {
                                                    // -100 表示激活被取消
                                                    if (code != -100) {
                                                        // Any code other than -100 counts as successful
                                                        // activation, including failure codes the view might
                                                        // return.
                                                        hasLogin = true;
                                                        retMap.put("phone", "");
                                                        retMap.put("ticket", ticket);
                                                        retMap.put("userid", userid);
                                                        doCallback(activity, callback, 2, "激活并登录成功", "", 0, "激活并登录成功", retMap);
                                                    } else {
                                                        // Cancelling activation reports -100 but leaves
                                                        // hasLogin unchanged, and the ticket and userid
                                                        // stored above remain in place.
                                                        doToastAndCallback(activity, callback, -100, Constants.getErrorMsg(-100), retMap);
                                                    }
                                                }
                                            };
                                            // The false argument is passed through as given, and
                                            // isPortrait chooses the view's layout.
                                            GamePlus.my_activateView(activity, activateCodecall, false, isPortrait);
                                        } else {
                                            // The result map carries an empty phone, the server
                                            // ticket and userid. The leading 2 marks a login
                                            // result, and 0 is the result code.
                                            hasLogin = true;
                                            retMap.put("phone", "");
                                            retMap.put("ticket", ticket);
                                            retMap.put("userid", userid);
                                            doCallback(activity, callback, 2, "登录成功", "", 0, "登录成功", retMap);
                                        }
                                    } catch (Exception e) {
                                        // The toast shows the exception message, while the
                                        // callback gets only the fixed -10869608 text.
                                        doToastAndCallback(activity, callback, 2, Constants.getErrorMsg(-10869608) + ":" + e.getMessage(), "", -10869608, Constants.getErrorMsg(-10869608), retMap);
                                        e.printStackTrace();

                                    }
                                }

                                @SuppressWarnings({"rawtypes", "unchecked"})
                                @Override
                                protected void onFailure(Map map) {
                                    // When the server sends a message, the game receives -10869602
                                    // with that message. Without one, it gets -10869601 and the
                                    // generic text.
                                    if (map != null && map.get("message") != null) {
                                        doToastAndCallback(activity, callback, 2, Constants.getErrorMsg(-10869602) + ":" + map.toString(), "", -10869602, map.get("message").toString(), new HashMap<String, String>());
                                    } else {
                                        doToastAndCallback(activity, callback, 2, Constants.getErrorMsg(-10869601), "", -10869601, Constants.getErrorMsg(-10869601), new HashMap<String, String>());
                                    }
                                }
                            };
                            // 请求域名
                            GLRequestExecutor.doAsync(getUserIdRequest);
                        } else {
                            // Handshake failure is reported as -10869608, the same code used for a
                            // rejected login.
                            doToastAndCallback(activity, callback, 2, "login failed:handshake failed", "", -10869608, Constants.getErrorMsg(-10869608), new HashMap<String, String>());

                        }
                    }
                });
                break;
            // Login failure and cancel use the short callback form, with the error code as the
            // only number.
            case -21:
                // 登录失败
                doToastAndCallback(activity, callback, -10869608, Constants.getErrorMsg(-10869608), new HashMap<String, String>());
                break;
            case -20:
                // 取消登录
                doToastAndCallback(activity, callback, -100, Constants.getErrorMsg(-100), new HashMap<String, String>());
                break;
            // No callback is sent for any other result code, so the caller's login callback never
            // fires in that case.
            default:
                break;
        }
    }

    /**
     * Same flow as dologin, but it runs from the account-switch listener with the initialize
     * callback. It differs only in its success results and its handling of a cancelled activation.
     */
    public void doChangeAccountLogin(final Activity activity, final IGHomeApi.Callback callback, int resultCode) {
        switch (resultCode) {
            case 0:
                final String baiduUserId = BDGameSDK.getLoginUid();
                final String baiduSessionId = BDGameSDK.getLoginAccessToken();
                GamePlus.my_handshake(activity, new my_handshakeCallback() {
                    @Override
                    @SuppressWarnings("rawtypes")
                    public void callback(Map resultMap) {
                        // 握手成功
                        if (resultMap != null && resultMap.get("code") != null && "0".equals(resultMap.get("code"))) {
                            String deviceid = GamePlus.getDeviceId(activity);
                            String oriParas = "deviceid=" + deviceid;
                            final String signStr = SignUtil.sign(oriParas);

                            String cipherStr = "";
                            try {
                                cipherStr = DESUtil.des3encrypt(oriParas, Config.RANDOM_KEY);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            GLPostRequest getUserIdRequest = new GLPostRequest(getLoginUrl(baiduSessionId, baiduUserId, cipherStr),
                                    "", signStr) {
                                @SuppressWarnings({"rawtypes", "unchecked"})
                                @Override
                                protected void onSuccess(Map map) {
                                    final Map<String, String> retMap = new HashMap<String, String>();
                                    try {
                                        String dataStr = (String) map.get("data");
                                        JSONObject mjson = new JSONObject(dataStr);
                                        final String ticket = mjson.getString("ticket");
                                        userid = mjson.getString("user_id");
                                        String activation = mjson.getString("activation");
                                        LoginInfoModel loginInfo = new LoginInfoModel();
                                        loginInfo.setUserid(userid);
                                        loginInfo.setTicket(ticket);
                                        GamePlus.setLoginInfo(activity, loginInfo);
                                        if ("1".equals(activation)) {
                                            my_activateCodeCallback activateCodecall = new my_activateCodeCallback() {
                                                @Override
                                                public void callback(int code, Map<?, ?> mdata) {
                                                    // -100 表示激活被取消
                                                    if (code != -100) {
                                                        hasLogin = true;
                                                        retMap.put("phone", "");
                                                        retMap.put("ticket", ticket);
                                                        retMap.put("userid", userid);
                                                        // A switch reports result code 3 where a normal
                                                        // login reports 0, so the game can tell an account
                                                        // switch from a first login.
                                                        doCallback(activity, callback, 2, "激活并登录成功", "", 3, "激活并登录成功", retMap);
                                                    } else {
                                                        // Cancelling activation during a switch reports code
                                                        // 1, not the -100 used by dologin, and hasLogin
                                                        // stays false from the listener.
                                                        doToastAndCallback(activity, callback, 1, Constants.getErrorMsg(1), retMap);
                                                    }
                                                }
                                            };
                                            GamePlus.my_activateView(activity, activateCodecall, false, isPortrait);
                                        } else {
                                            hasLogin = true;
                                            retMap.put("phone", "");
                                            retMap.put("ticket", ticket);
                                            retMap.put("userid", userid);
                                            // hasLogin is set again only here or after activation;
                                            // until then pay is refused for the new account.
                                            doCallback(activity, callback, 2, "切换帐户登录成功", "", 3, "切换帐户登录成功", retMap);
                                        }
                                    } catch (Exception e) {
                                        doToastAndCallback(activity, callback, 2, Constants.getErrorMsg(-10869608) + ":" + e.getMessage(), "", -10869608, Constants.getErrorMsg(-10869608), retMap);
                                        e.printStackTrace();
                                    }
                                }

                                @SuppressWarnings({"rawtypes", "unchecked"})
                                @Override
                                protected void onFailure(Map map) {
                                    if (map != null && map.get("message") != null) {
                                        doToastAndCallback(activity, callback, 2, Constants.getErrorMsg(-10869602) + ":" + map.toString(), "", -10869602, map.get("message").toString(), new HashMap<String, String>());
                                    } else {
                                        doToastAndCallback(activity, callback, 2, Constants.getErrorMsg(-10869601), "", -10869601
                                                , Constants.getErrorMsg(-10869601), new HashMap<String, String>());
                                    }
                                }
                            };
                            // 请求域名
                            GLRequestExecutor.doAsync(getUserIdRequest);
                        } else {
                            // Unlike dologin, the toast here shows the error-code text rather than
                            // a handshake message.
                            doToastAndCallback(activity, callback, 2, Constants.getErrorMsg(-10869608), "", -10869608, Constants.getErrorMsg(-10869608), new HashMap<String, String>());
                        }
                    }
                });

                break;
            case -21:
                // 登录失败
                doToastAndCallback(activity, callback, -10869608, Constants.getErrorMsg(-10869608), new HashMap<String, String>());
                break;
            case -20:
                // 取消登录
                doToastAndCallback(activity, callback, -100, Constants.getErrorMsg(-100), new HashMap<String, String>());
                break;
            default:
                // Other switch result codes are ignored, which leaves hasLogin false with no
                // callback to the game.
                break;
        }

    }

    // 注销
    @Override
    public void logout(final Activity activity, final IGHomeApi.Callback callback) {
        LogDebugger.println("GHome.logout()->activity=" + activity + "callback=" + callback);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 注销
                userid = null;
                // The GamePlus logout result is only logged when it is non-zero; success is
                // reported below whatever that result is.
                GamePlus.my_logout(activity, new LogoutCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        if (code != 0) {
                            LogDebugger.println("GamePlus.my_logout callback -> code=" + code + " message=" + msg);
                        }
                    }
                });
                // hasLogin is cleared before the channel SDK logout, so pay and the float icon are
                // blocked at once.
                hasLogin = false;

                BDGameSDK.logout();
                BDGameSDK.closeFloatView(activity);
                // 4 marks a logout result, and success is always reported once this runnable runs.
                doCallback(activity, callback, 4, "注销成功", "", 0, "注销成功", new HashMap<String, String>());
            }
        });
    }

    // 支付接口
    @Override
    public void pay(final Activity activity, final String orderId, final String areaId, final String productId, final String extend, final IGHomeApi.Callback callback) {

        // Asks the server for an order, gets price and order ids back, opens the BDGameSDK payment
        // screen, and on success confirms the order through GamePlus before reporting. A call
        // without a prior login fails at once with -10869607.
        LogDebugger.println("GHome.pay() ->activity=" + activity + "orderId=" + orderId + " areaId=" + areaId + " productId=" + productId + " extend=" + extend + "callback=" + callback);

        activity.runOnUiThread(new Runnable() {

            @SuppressWarnings("unchecked")
            @Override
            public void run() {

                // The same map of the request's inputs goes back with every pay result, success or
                // failure.
                final Map<String, String> retMap = new HashMap<String, String>();
                retMap.put("orderid", orderId);
                retMap.put("areaid", areaId);
                retMap.put("productid", productId);
                retMap.put("extend", extend);
                retMap.put("userid", userid);
                if (!hasLogin) {
                    doToastAndCallback(activity, callback, 3, Constants.getErrorMsg(-10869607), "", -10869607, Constants.getErrorMsg(-10869607), retMap);
                } else {
                    String deviceid = IMEIUtil.getDeviceIdAndroidId(activity);
                    String simid = IMEIUtil.getSimId(activity);
                    // The signed string lists the parameters in alphabetical key order with raw,
                    // unencoded values, and userid is read from the static field at this moment.
                    final StringBuffer oriParas = new StringBuffer();
                    oriParas.append("areaid=" + areaId);
                    oriParas.append("&deviceid=" + deviceid);
                    oriParas.append("&ext=" + extend);
                    oriParas.append("&gameorder=" + orderId);
                    oriParas.append("&productid=" + productId);
                    oriParas.append("&simid=" + simid);
                    oriParas.append("&userid=" + userid);


                    // Example: with parameters "areaid=1&...&userid=U", the hashed input is KEY,
                    // then the parameters, then KEY, all lowercased, so case in any value is lost
                    // before hashing.
                    String finalStr = (KEY + oriParas.toString() + KEY).toLowerCase();

                    // The MD5 hex digest is upper-cased and sent as the request signature.
                    final String signedStr = MD5Util.md5(finalStr).toUpperCase();

                    // The body uses a different key order from the signed string, and each value
                    // here is URL-encoded, so the server has to rebuild the signed form itself.
                    String payParas = "areaid=" + EncoderUtil.encode(areaId) + "&productid=" + EncoderUtil.encode(productId) + "&userid=" + EncoderUtil.encode(userid) + "&gameorder=" + EncoderUtil.encode(orderId) + "&deviceid=" + EncoderUtil.encode(deviceid) + "&simid=" + EncoderUtil.encode(simid);
                    payParas += "&ext=" + EncoderUtil.encode(extend);

                    GLPostRequest getUserIdRequest = new GLPostRequest(getOrderUrl(), payParas, signedStr) {
                        @SuppressWarnings({"rawtypes", "unchecked"})
                        @Override
                        protected void onSuccess(Map map) {
                            try {
                                // The data field must be a JSON string. money, exchange_ratio,
                                // gamebi_name, gorder_id and order_id are required, and a missing
                                // or badly formed one is reported as -10869604.
                                String dataStr = (String) map.get("data");

                                JSONObject json = new JSONObject(dataStr);

                                final String moneys = json.getString("money");
                                final float money = Float.parseFloat(moneys);
                                // Converts money to cents. Example: "12.34" parses to a float near
                                // 1233.9999 once multiplied by 100, and Math.round gives 1234.
                                final int total = Math.round(money * 100);

                                final String productName = json.optString("item_name", "");

                                // exchange_ratio must be a whole number; "1.5" throws
                                // NumberFormatException and is reported as a pay failure.
                                final String sratios = json.getString("exchange_ratio");
                                final int exchangeRatio = Integer.parseInt(sratios);
                                final String gamebiName = json.getString("gamebi_name");
                                final String gameOrderId = json.getString("gorder_id");
                                final String serverorderid = json.getString("order_id");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PayOrderInfo payOrderInfo = new PayOrderInfo();
                                        // The game-side order id gorder_id goes to the SDK as the
                                        // cooperator serial, while the server order_id is kept for
                                        // the status check below.
                                        payOrderInfo.setCooperatorOrderSerial(gameOrderId);
                                        payOrderInfo.setProductName(productName);
                                        payOrderInfo.setTotalPriceCent(total);
                                        payOrderInfo.setExtInfo(gamebiName);
                                        payOrderInfo.setRatio(exchangeRatio);
                                        // 调起支付
                                        BDGameSDK.pay(payOrderInfo, null, new IResponse<PayOrderInfo>() {
                                            @Override
                                            public void onResponse(int resultCode, String resultDes, PayOrderInfo extraData) {
                                                // Codes 0 and -32 both trigger the server
                                                // order-status check, -31 is reported as failure,
                                                // -30 as cancel, and any other code sends no
                                                // callback.
                                                switch (resultCode) {
                                                    case 0:
                                                        //发送道具
                                                        GamePlus.checkOrderStatus(activity, serverorderid, isPortrait, new CheckPayOrderStatusCallback() {

                                                            @Override
                                                            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                                                                if (resultCode == 0) {
                                                                    doCallback(activity, callback, 3, "", "", 0, "支付成功", retMap);
                                                                } else {
                                                                    doToastAndCallback(activity, callback, 3, "支付失败", "", -10869604, Constants.getErrorMsg(-10869604), retMap);
                                                                }
                                                            }
                                                        });
                                                        break;
                                                    case -31:
                                                        doToastAndCallback(activity, callback, 3, "支付失败", "", -10869604, Constants.getErrorMsg(-10869604), retMap);
                                                        break;
                                                    case -30:
                                                        // Cancel is reported as -10869609, so the game can
                                                        // tell it apart from the -10869604 used for payment
                                                        // failure.
                                                        doToastAndCallback(activity, callback, 3, "支付已取消", "", -10869609, Constants.getErrorMsg(-10869609), retMap);
                                                        break;
                                                    case -32:
                                                        //发送道具
                                                        GamePlus.checkOrderStatus(activity, serverorderid, isPortrait, new CheckPayOrderStatusCallback() {

                                                            @Override
                                                            public void callback(int resultCode, String resultMsg, Map<String, String> data) {
                                                                if (resultCode == 0) {
                                                                    doCallback(activity, callback, 3, "", "", 0, "支付成功", retMap);
                                                                } else {
                                                                    doToastAndCallback(activity, callback, 3, "支付失败", "", -10869604, Constants.getErrorMsg(-10869604), retMap);
                                                                }
                                                            }
                                                        });
                                                        break;
                                                    default:
                                                        break;
                                                }

                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The toast includes the exception message, and the callback
                                // receives the -10869604 text.
                                doToastAndCallback(activity, callback, 3, "支付失败:" + e.getMessage(), "", -10869604, Constants.getErrorMsg(-10869604), retMap);
                            }
                        }

                        @SuppressWarnings({"rawtypes", "unchecked"})
                        @Override
                        protected void onFailure(Map map) {
                            // Server failures use the same two codes as login, -10869602 with the
                            // server message or -10869601 without one, and still carry the pay
                            // map.
                            if (map != null && map.get("message") != null) {
                                doToastAndCallback(activity, callback, 3, Constants.getErrorMsg(-10869602) + ":" + map.toString(), "", -10869602, map.get("message").toString(), retMap);
                            } else {
                                doToastAndCallback(activity, callback, 3, Constants.getErrorMsg(-10869601), "", -10869601, Constants.getErrorMsg(-10869601), retMap);
                            }

                        }

                    };
                    // 请求域名
                    GLRequestExecutor.doAsync(getUserIdRequest);
                }
            }
        });
    }

    // 扩展接口
    @Override
    public void doExtend(Activity activity, int command, Map<String, String> params, IGHomeApi.Callback callback) {
        // The base class receives a null callback, so the results below are the only ones reported
        // to the caller.
        super.doExtend(activity, command, params, null);
        LogDebugger.println("Ghome.doExtend() ->activity=" + activity + "command=" + command + "params=" + params + "callback=" + callback);
        Map<String, String> outMap = new HashMap<String, String>();
        // Each answer echoes the command number so the caller can match it to its request.
        outMap.put("doExtendRequestCommand", String.valueOf(command));
        switch (command) {
            // Command 1004 stores the callback for ad-page close notices and acknowledges with
            // code 0; calling it again replaces the earlier callback.
            case 1004:
                extendCallback = callback;
                doCallback(activity, callback, 0, Constants.getErrorMsg(0), outMap);
                break;
            default:
                // Every other command is answered with -10869613.
                doCallback(activity, callback, -10869613, Constants.getErrorMsg(-10869613), outMap);
                break;
        }
    }

    // 悬浮窗显示
    @Override
    public void showFloatIcon(final Activity activity, boolean show, int position) {
        super.showFloatIcon(activity, show, position);
        LogDebugger.println("GHome.showFloatIcon() ->activity=" + activity + "show=" + show + " position=" + position);
        // Showing the float icon is ignored until login has completed, while hiding it is always
        // passed to the SDK.
        if (show) {
            if (hasLogin) {
                BDGameSDK.showFloatView(activity);
            }
        } else {
            BDGameSDK.closeFloatView(activity);
        }
    }

    /**
     * The session id and uid go into the URL as they are, and only the cipher is URL-encoded.
     */
    private static final String getLoginUrl(String sessionid, String uid, String cipher) {
        return Config.DOMAIN + "/v1/gchannel/third/account/baidu/newuser?sessionid=" + sessionid + "&uid=" + uid + "&cipher=" + EncoderUtil.encode(cipher);
    }

    /**
     * Order requests go to a fixed path on Config.DOMAIN, with all parameters in the POST body.
     */
    private static final String getOrderUrl() {
        return Config.DOMAIN + "/v1/gchannel/third/pay/baidu/order";
    }

    @Override
    public String getChannelCode() {
        // Returns the market code that was passed to GamePlus and used for the configuration
        // request.
        return CHANNEL_MARKET_CODE;
    }
}
