/*
 * Walks a game through the channel in order, printing each answer: lifecycle start, initialize in
 * portrait, login, paying for product 1001, the exit command 1005, then lifecycle end. It starts
 * its own AccountOrderServer on the Config.DOMAIN port. Each step waits for its callback before
 * the next one begins.
 */
package com.velrizo.sdk;

import android.app.Activity;
import android.os.Looper;

import com.baidu.gamesdk.BDGameSDK;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.server.AccountOrderServer;
import com.velrizo.sdk.common.IGHomeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example (not a test): a game's journey through the channel, from its Activity, against the
 * server stand-in. Run it with: mvn -B -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Reset by print and set by the step's callback, so only one step is awaited at a time.
     */
    private boolean answered;

    private IGHomeApi.Callback print(final String step) {
        answered = false;
        return new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                System.out.println(step + ": code=" + code + " msg=" + msg + " data=" + data);
                answered = true;
            }
        };
    }

    private void waitForAnswer() throws InterruptedException {
        // Gives up silently after about 10 seconds; a step that never answers prints nothing and
        // the walk goes on.
        for (int i = 0; i < 1000 && !answered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void play() throws Exception {
        AccountOrderServer server = new AccountOrderServer(URI.create(Config.DOMAIN).getPort(), "YOUR_GHOME_CHANNEL_KEY");
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GHome_2 ghome = GHome_2.getInstance();
        System.out.println("channel " + ghome.getChannelCode() + ", server " + Config.DOMAIN);

        ghome.onCreate(activity);
        ghome.onResume(activity);

        Map<String, String> initRequest = new HashMap<>();
        initRequest.put("appid", "10086");
        initRequest.put("appkey", "example-app-key");
        // "2" asks for portrait; any other value or none gives landscape.
        initRequest.put("orientation", "2");
        ghome.initialize(activity, initRequest, print("initialize"));
        waitForAnswer();

        ghome.login(activity, print("login"));
        waitForAnswer();

        ghome.pay(activity, "game-order-1", "1", "1001", "example", print("pay"));
        waitForAnswer();
        // Prints the order the channel's pay hook received, or null if the order was never
        // created.
        System.out.println("the channel SDK was asked to charge " + BDGameSDK.lastOrder);

        ghome.doExtendUI(activity, 1005, new HashMap<String, String>(), print("exit"));
        waitForAnswer();

        ghome.onPause(activity);
        ghome.onStop(activity);
        ghome.onDestroy(activity);
        server.stop();
    }
}
