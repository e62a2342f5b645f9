/*
 * Keeps the application context in a static field when the process starts, then sets up the
 * app-open ad manager and starts the first interstitial load. FlashlightApplication.getContext
 * returns null until this onCreate has run.
 */
package com.jalrazo.flashlight;

import android.app.Application;
import android.content.Context;

import com.jalrazo.flashlight.ad.manager.AdManager;
import com.jalrazo.flashlight.ad.manager.AppOpenAdManager;

public class FlashlightApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppOpenAdManager.getInstance().init(this);
        AdManager.getInstance().loadAd(this);
    }
}
