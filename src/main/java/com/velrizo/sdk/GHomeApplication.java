/*
 * Application subclass that initializes the Baidu game SDK after the base application setup.
 */
package com.velrizo.sdk;

import com.baidu.gamesdk.BDGameSDK;
import com.velrizo.sdk.common.BaseApplication;

public class GHomeApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        BDGameSDK.initApplication(this);
    }
}
