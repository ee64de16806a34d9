package com.velrizo.sdk.common;

import android.app.Application;

/**
 * The game's Application; a channel's Application class extends it.
 */
public class BaseApplication extends Application {
}
