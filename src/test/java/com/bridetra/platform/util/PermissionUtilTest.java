/*
 * Runs PermissionUtil under Robolectric with the storage permission. It covers the immediate
 * answer when the permission is already granted and the hand-off to GamePermissionActivity. It
 * also covers the three ways a request ends there: granted; denied with a rationale, which shows
 * an explain dialog and asks again; and denied without one, which confirms and then opens the
 * app's settings screen, heard on return. The callback records each allApply value in heard, so
 * its size shows how often it fired.
 */
package com.bridetra.platform.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bridetra.platform.permission.GamePermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Stays empty until the callback fires, so checking isEmpty shows that no outcome has been
     * reported yet.
     */
    private final List<Boolean> heard = new ArrayList<>();
    private final PermissionUtil.OnApplyPermissionListener callback = new PermissionUtil.OnApplyPermissionListener() {
        @Override
        public void onAfterApplyAllPermission(boolean allApply) {
            heard.add(allApply);
        }
    };
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game asks; the permission activity it starts is created and asks in turn. */
    private GamePermissionActivity applyAndOpen() {
        // true means an activity was started rather than an answer given at once.
        assertTrue(PermissionUtil.applyPermission(game, callback));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GamePermissionActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the recorded intent runs its onCreate, which makes the
        // permission request.
        return Robolectric.buildActivity(GamePermissionActivity.class, started).setup().get();
    }

    private void deny(GamePermissionActivity asking) {
        asking.onRequestPermissionsResult(PermissionUtil.PERMISSION_STORAGE_GROUP_TAG,
                new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static AlertDialog confirmDialog() {
        // Presses the positive button and idles the main looper, so work posted by the click, such
        // as a new request or starting the settings screen, has run before the test checks it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void applyPermissionWhenGrantedAnswersAtOnce() {
        shadowOf(app).grantPermissions(STORAGE);
        // false with one true already heard means the callback ran synchronously inside
        // applyPermission.
        assertFalse(PermissionUtil.applyPermission(game, callback));
        assertEquals(1, heard.size());
        assertTrue(heard.get(0));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void applyPermissionAsksThroughTheActivityAndHearsTheGrant() {
        GamePermissionActivity asking = applyAndOpen();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // The request code returned through onRequestPermissionsResult must match this one.
        assertEquals(30001, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        assertTrue(heard.isEmpty());

        // Granted in the app as well as in grantResults, so the outcome holds whether
        // PermissionUtil reads the result array or checks again.
        shadowOf(app).grantPermissions(STORAGE);
        asking.onRequestPermissionsResult(30001, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, heard.size());
        assertTrue(heard.get(0));
        // isFinishing shows that the activity calls finish right after reporting.
        assertTrue(asking.isFinishing());
    }

    @Test
    public void denialWithRationaleExplainsAndAsksAgain() {
        GamePermissionActivity asking = applyAndOpen();
        ShadowActivity.PermissionsRequest first = shadowOf(asking).getLastRequestedPermission();
        // A rationale, once the request is denied, leads to the explain dialog rather than the
        // settings screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        deny(asking);
        AlertDialog explain = confirmDialog();
        assertEquals(PermissionUtil.EXPLAIN_STORAGE, shadowOf(explain).getMessage().toString());
        // A different request record means the permission was requested a second time after the
        // dialog was confirmed.
        assertNotSame(first, shadowOf(asking).getLastRequestedPermission());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void denialWithoutRationaleGoesToSettingsAndHearsTheGrantOnReturn() {
        GamePermissionActivity asking = applyAndOpen();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        deny(asking);
        confirmDialog();
        // Started for a result, so the return reaches onActivityResult; its data names this app's
        // package.
        ShadowActivity.IntentForResult settings = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        shadowOf(app).grantPermissions(STORAGE);
        // Even a cancelled result counts as granted here, because the permission was granted while
        // the user was away.
        shadowOf(asking).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0));
        assertTrue(asking.isFinishing());
    }

    @Test
    public void hasPermissions() {
        try {
            // A null context raises IllegalArgumentException.
            PermissionUtil.hasPermissions(null, STORAGE);
            fail();
        } catch (IllegalArgumentException expected) {
            // a null context can't be checked
        }
        assertFalse(PermissionUtil.hasPermissions(app, STORAGE));
        shadowOf(app).grantPermissions(STORAGE);
        assertTrue(PermissionUtil.hasPermissions(app, STORAGE));
    }
}
