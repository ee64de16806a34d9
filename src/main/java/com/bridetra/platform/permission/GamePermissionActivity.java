/*
 * Runs a runtime permission request on the game's behalf. onCreate builds a PermissionUtil bound
 * to this activity and starts its request. The permission results and the settings-screen results
 * come back through the two overrides into that same PermissionUtil. When it reports the outcome,
 * the static callback hears it and the activity finishes.
 */
package com.bridetra.platform.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.util.PermissionUtil;

/**
 * Asks for the permissions that PermissionUtil.applyPermission found missing, tells the callback set
 * by setCallBack once they are all granted, then finishes.
 */
public class GamePermissionActivity extends Activity {

    /**
     * Static so it can be set before the activity is created. It stays set after the activity
     * finishes, and a later setCallBack replaces it.
     */
    private static PermissionUtil.OnApplyPermissionListener sCallBack;

    private PermissionUtil mPermissionUtil;

    public static void setCallBack(PermissionUtil.OnApplyPermissionListener callBack) {
        sCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionUtil = new PermissionUtil(this);
        mPermissionUtil.setOnApplyPermissionListener(new PermissionUtil.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission(boolean allApply) {
                if (sCallBack != null) {
                    sCallBack.onAfterApplyAllPermission(allApply);
                }
                // Finishes whatever allApply is, so the activity never outlives the outcome it
                // reports.
                finish();
            }
        });
        mPermissionUtil.requestPermissionsSimple();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding this lets PermissionUtil hear the return from the app's settings screen,
        // where the outcome comes after a denial without a rationale.
        mPermissionUtil.onActivityResult(requestCode, resultCode, data);
    }
}
