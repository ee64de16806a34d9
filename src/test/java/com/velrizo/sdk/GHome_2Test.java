/*
 * Drives GHome_2 the way a game would under Robolectric, against a local AccountOrderServer
 * listening on the port of Config.DOMAIN. Before each test it resets the static state of BDGameSDK
 * that the tests set and read. Recorder collects each callback and notes whether it came on the UI
 * thread. For the paths that post to the server, the tests wait by idling the main looper while
 * the background post runs. Each test checks the codes, messages and data the game hears, together
 * with what BDGameSDK recorded.
 */
package com.velrizo.sdk;

import android.app.Activity;
import android.os.Looper;

import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.PayOrderInfo;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.server.AccountOrderServer;
import com.velrizo.sdk.common.IGHomeApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel's jobs, as a game calls them, against the channel SDK stand-in and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GHome_2Test {

    /**
     * The server must listen on the port the channel posts to, which is the one in Config.DOMAIN.
     */
    private static final int PORT = URI.create(Config.DOMAIN).getPort();

    private final GHome_2 ghome = GHome_2.getInstance();
    private Activity activity;
    private AccountOrderServer server;

    /** Each callback the game hears, and whether it heard it on the UI thread. */
    static class Recorder implements IGHomeApi.Callback {
        /**
         * Each entry is {code, msg, data, heard on the main looper}.
         */
        final List<Object[]> heard = new ArrayList<>();

        @Override
        public void callback(int code, String msg, Map<String, String> data) {
            heard.add(new Object[]{code, msg, data, Looper.myLooper() == Looper.getMainLooper()});
        }

        /** Waits for the count-th callback, letting the UI thread run posted work meanwhile. */
        Object[] await(int count) throws InterruptedException {
            // Up to 1000 rounds of 10 ms, about 10 seconds. Idling is needed because callbacks
            // sent from the background post are queued on the main looper. If nothing arrives,
            // heard.get throws.
            for (int i = 0; i < 1000 && heard.size() < count; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return heard.get(count - 1);
        }

        int code() {
            return (Integer) heard.get(heard.size() - 1)[0];
        }

        @SuppressWarnings("unchecked")
        Map<String, String> data() {
            return (Map<String, String>) heard.get(heard.size() - 1)[2];
        }
    }

    @Before
    public void setUp() throws Exception {
        BDGameSDK.loginResult = 0;
        // With payResult left at -31, a pay ends in -10869604, as
        // payHandsTheServersOrderToTheChannelAndIsUnpaid asserts.
        BDGameSDK.payResult = -31;
        BDGameSDK.setting = null;
        BDGameSDK.oldDKAppId = null;
        BDGameSDK.lastOrder = null;
        // Built with the key the channel signs with;
        // loginReportsTheServersRefusalAndAMissingServer swaps in another key to get a refusal.
        server = new AccountOrderServer(PORT, "YOUR_GHOME_CHANNEL_KEY");
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> request(String... keysAndValues) {
        Map<String, String> request = new HashMap<>();
        // Reads keys and values in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return request;
    }

    private Recorder initialize(Map<String, String> request) {
        Recorder init = new Recorder();
        ghome.initialize(activity, request, init);
        // Initialization makes no server call, so one idle runs the posted hook and delivers its
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        return init;
    }

    private Recorder login() throws InterruptedException {
        Recorder login = new Recorder();
        ghome.login(activity, login);
        login.await(1);
        return login;
    }

    private Recorder pay(String productId) throws InterruptedException {
        Recorder pay = new Recorder();
        ghome.pay(activity, "game-order-1", "1", productId, "ext", pay);
        pay.await(1);
        return pay;
    }

    @Test
    public void applicationStartsTheChannelSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GHomeApplication);
        assertSame(RuntimeEnvironment.getApplication(), BDGameSDK.application);
    }

    @Test
    public void initializeReportsSuccessAndLogsTheVersions() {
        ShadowLog.clear();
        Recorder init = initialize(request("appid", "1234", "appkey", "k"));
        assertEquals(0, init.code());
        // The init request's appid has reached the SDK setting as the number 1234.
        assertEquals(1234, BDGameSDK.setting.getAppID());
        assertEquals("G11", ghome.getChannelCode());
        String log = ShadowLog.getLogsForTag("LogDebugger").toString();
        // The logs must name both the channel SDK version and Version.VERSION.
        assertTrue(log, log.contains("V4.3.1_201907021608") && log.contains(Version.VERSION));
    }

    @Test
    public void initializeFailsWithoutChannelParametersOrWhenTheSdkRefuses() {
        // A missing appid or appkey fails before any SDK setting is made, so setting stays null.
        // An appid of "0" also gives -10869610.
        assertEquals(-10869610, initialize(request("appid", "1234")).code());
        assertEquals(-10869610, initialize(request("appkey", "k")).code());
        assertNull(BDGameSDK.setting);
        assertEquals(-10869610, initialize(request("appid", "0", "appkey", "k")).code());
    }

    @Test
    public void oldDkSettingNeedsBothValuesAndOrientationTwoIsPortrait() {
        // dkappid without dkappkey is ignored. Only orientation "2" gives portrait; an absent
        // value or "1" gives landscape.
        initialize(request("appid", "1", "appkey", "k", "dkappid", "9"));
        assertNull(BDGameSDK.oldDKAppId);
        assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, BDGameSDK.setting.getOrientation());
        initialize(request("appid", "1", "appkey", "k", "dkappid", "9", "dkappkey", "dk", "orientation", "2"));
        assertEquals("9", BDGameSDK.oldDKAppId);
        assertEquals(BDGameSDKSetting.Orientation.PORTRAIT, BDGameSDK.setting.getOrientation());
        initialize(request("appid", "1", "appkey", "k", "orientation", "1"));
        assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, BDGameSDK.setting.getOrientation());
    }

    @Test
    public void loginGivesTheServersUserIdAndTicketOnTheUiThread() throws Exception {
        initialize(request("appid", "1", "appkey", "k"));
        Recorder login = login();
        assertEquals(0, login.code());
        assertEquals(true, login.heard.get(0)[3]);
        Map<String, String> data = login.data();
        // The server's six-digit id starting with 1, which differs from the channel's uid, shows
        // the exchange took place.
        assertTrue(data.get("userid").matches("1\\d{5}"));
        assertNotEquals(BDGameSDK.getLoginUid(), data.get("userid"));
        assertEquals(32, data.get("ticket").length());
        assertTrue(BDGameSDK.floatViewShown);
    }

    @Test
    public void loginReportsTheServersRefusalAndAMissingServer() throws Exception {
        // The other key makes the signatures disagree, so the server refuses and its message
        // reaches the game with -10869602. With no server at all, the post fails and gives
        // -10869601.
        server.stop();
        server = new AccountOrderServer(PORT, "another key");
        server.start();
        Recorder login = login();
        assertEquals(-10869602, login.code());
        assertEquals("sign mismatch", login.heard.get(0)[1]);
        server.stop();
        assertEquals(-10869601, login().code());
    }

    @Test
    public void loginCancelAndFailureFromTheChannel() throws Exception {
        // A channel result of -20 reaches the game as -100 (cancel), and -21 as -10869608.
        BDGameSDK.loginResult = -20;
        assertEquals(-100, login().code());
        BDGameSDK.loginResult = -21;
        assertEquals(-10869608, login().code());
    }

    @Test
    public void accountEventsAfterLoginReachTheInitCallback() throws Exception {
        Recorder init = initialize(request("appid", "1", "appkey", "k"));
        login();
        BDGameSDK.switchAccount();
        // The second callback, because the first was the init success.
        init.await(2);
        assertEquals(3, init.code());
        assertEquals(BDGameSDK.getLoginUid(), init.data().get("uid"));
        assertEquals(BDGameSDK.getLoginAccessToken(), init.data().get("sessionid"));
        BDGameSDK.logoutFromFloatWindow();
        // Checked without waiting, so this callback is delivered before logoutFromFloatWindow
        // returns.
        assertEquals(1, init.code());
        // Clearing first means code() can only succeed if endSession itself produced a callback.
        init.heard.clear();
        BDGameSDK.endSession();
        assertEquals(1, init.code());
    }

    @Test
    public void logoutSignsOutOfTheChannel() throws Exception {
        login();
        Recorder logout = new Recorder();
        ghome.logout(activity, logout);
        // The logout callback is heard before logout returns.
        assertEquals(0, logout.code());
        assertNull(BDGameSDK.getLoginUid());
    }

    @Test
    public void payHandsTheServersOrderToTheChannelAndIsUnpaid() throws Exception {
        login();
        // Product 1001 comes back as 650 cents at ratio 10, and 1003 as 235. The order's serial
        // starts with the channel code, and cpUid is the channel's uid.
        assertEquals(-10869604, pay("1001").code());
        PayOrderInfo order = BDGameSDK.lastOrder;
        assertEquals(650, order.getTotalPriceCent());
        assertEquals(10, order.getRatio());
        assertTrue(order.getCooperatorOrderSerial().startsWith("G11"));
        assertEquals(BDGameSDK.getLoginUid(), order.getCpUid());
        pay("1003");
        assertEquals(235, BDGameSDK.lastOrder.getTotalPriceCent());
    }

    @Test
    public void payResultsFromTheChannel() throws Exception {
        login();
        // Channel pay results 0, -30 and -32 reach the game as 0, -10869609 and -10869605.
        BDGameSDK.payResult = 0;
        assertEquals(0, pay("1002").code());
        BDGameSDK.payResult = -30;
        assertEquals(-10869609, pay("1002").code());
        BDGameSDK.payResult = -32;
        assertEquals(-10869605, pay("1002").code());
    }

    @Test
    public void payNeedsAKnownProductAndALogin() throws Exception {
        login();
        Recorder pay = pay("9999");
        // Both refusals carry the server's own message. lastOrder stays null, so the channel's pay
        // hook never ran.
        assertEquals(-10869602, pay.code());
        assertEquals("unknown product", pay.heard.get(0)[1]);
        // A null callback is accepted here.
        ghome.logout(activity, null);
        pay = pay("1001");
        assertEquals(-10869602, pay.code());
        assertEquals("unknown user", pay.heard.get(0)[1]);
        assertNull(BDGameSDK.lastOrder);
    }

    @Test
    public void extendExitClosesTheFloatViewAndOtherCommandsAreUnsupported() throws Exception {
        login();
        Recorder extend = new Recorder();
        // Command 1005 succeeds and hides the float view. Command 1004 is unsupported and echoes
        // the command number as text under "doExtendRequestCommand". A null callback is accepted
        // without error.
        ghome.doExtendUI(activity, 1005, null, extend);
        assertEquals(0, extend.code());
        assertFalse(BDGameSDK.floatViewShown);
        ghome.doExtendUI(activity, 1004, null, extend);
        assertEquals(-10869613, extend.code());
        assertEquals("1004", extend.data().get("doExtendRequestCommand"));
        ghome.doExtendUI(activity, 1004, null, null);
    }

    @Test
    public void lifecycleForwardsToTheChannelSdkAndItsAnalytics() {
        ghome.onCreate(activity);
        ghome.onResume(activity);
        // onResume hands the activity to the SDK and to ActivityAnalytics; onPause clears both.
        assertSame(activity, BDGameSDK.resumedActivity);
        assertSame(activity, ActivityAnalytics.resumed.getActivity());
        ghome.onPause(activity);
        assertNull(BDGameSDK.resumedActivity);
        assertNull(ActivityAnalytics.resumed);
        ghome.onStop(activity);
        ghome.onDestroy(activity);
    }
}
