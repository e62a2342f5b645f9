/*
 * Keeps one app open ad for the whole process, loads it through a chain of three ad units, and
 * shows it when the app returns to the foreground. Activity lifecycle callbacks start a load
 * whenever an activity is created and record the most recently resumed activity. A process
 * lifecycle observer checks the AdManager gate and that activity on each foreground start, then
 * shows the ad after a short delay. Loading and showing share the ad reference, the loading and
 * showing flags, the load timestamp and AdManager.adShowTime. init must be called with the
 * Application before any of this happens.
 */
package com.jalrazo.flashlight.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.jalrazo.flashlight.FlashlightApplication;
import com.jalrazo.flashlight.config.ConfigManager;
import com.jalrazo.flashlight.launcher.LauncherActivity;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Lazily created singleton; the state below belongs to that one instance.
 */
public class AppOpenAdManager {
    private static AppOpenAdManager instance;
    /**
     * Set true just before a load request and back to false in every load callback, so a second
     * request is refused while one is in flight.
     */
    private boolean isLoadingAd = false;
    /**
     * True from onAdShowedFullScreenContent until the ad is dismissed or fails to show, so a
     * second show is not started on top of the first.
     */
    private boolean isShowingAd = false;
    /**
     * Null until a load succeeds, and null again after the ad is dismissed or fails to show.
     */
    private AppOpenAd appOpenAd;
    /**
     * Only onActivityResumed sets this, and nothing clears it, so it may point to a finishing or
     * destroyed activity; callers check for that.
     */
    private Activity currentActivity;
    /**
     * Epoch milliseconds of the last successful load; 0 before any load, but isAdAvailable tests
     * appOpenAd first.
     */
    private long loadTime = 0;

    private AppOpenAdManager() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppOpenAdManager getInstance() {
        if (instance == null) {
            instance = new AppOpenAdManager();
        }
        return instance;
    }

    Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Check if ad exists and can be shown.
     */
    private boolean isAdAvailable() {
        // An ad loaded 3 h 59 min ago still counts; at exactly 4 h the strict comparison in
        // isLoadedWithinHours makes it expire.
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    private void loadAd(final Context context) {
        loadAdUnitOne(context);
    }

    /**
     * Start preloading ad. On failure the next ad unit is tried.
     */
    private void loadAdUnitOne(final Context context) {
        Log.i("AppOpenAd", "loadAd1, isLoadingAd = " + isLoadingAd);
        Log.i("AppOpenAd", "loadAd1, isAdAvailable() = " + isAdAvailable());
        // Guards against stacking requests when several activities are created, or when a usable
        // ad is already held.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        // Set before the asynchronous load so that the guard above sees it on re-entry.
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, "YOUR_APP_OPEN_AD_UNIT_ID_1", request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                Log.i("AppOpenAd", "loadAd1, onAdLoaded.");
                appOpenAd = ad;
                isLoadingAd = false;
                // The four-hour age in isAdAvailable is measured from this moment.
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("AppOpenAd", "loadAd1, onAdFailedToLoad.");
                // The flag must be cleared before falling back, or the guard in loadAdUnitTwo
                // would return at once and unit two would never be tried.
                isLoadingAd = false;
                loadAdUnitTwo(context);
            }
        });
    }

    private void loadAdUnitTwo(final Context context) {
        Log.i("AppOpenAd", "loadAd2, isLoadingAd = " + isLoadingAd);
        Log.i("AppOpenAd", "loadAd2, isAdAvailable = " + isAdAvailable());
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, "YOUR_APP_OPEN_AD_UNIT_ID_2", request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                Log.i("AppOpenAd", "loadAd2, onAdLoaded.");
                appOpenAd = ad;
                isLoadingAd = false;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("AppOpenAd", "loadAd2, onAdFailedToLoad.");
                // Cleared before falling back to unit three for the same reason as in unit one.
                isLoadingAd = false;
                loadAdUnitThree(context);
            }
        });
    }

    private void loadAdUnitThree(final Context context) {
        Log.i("AppOpenAd", "loadAd3, isLoadingAd = " + isLoadingAd);
        Log.i("AppOpenAd", "loadAd3, isAdAvailable = " + isAdAvailable());
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, "YOUR_APP_OPEN_AD_UNIT_ID_3", request, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                Log.i("AppOpenAd", "loadAd3, onAdLoaded.");
                appOpenAd = ad;
                isLoadingAd = false;
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("AppOpenAd", "loadAd3, onAdFailedToLoad.");
                // Last unit in the chain: no further retry here; the next attempt comes from
                // another activity creation or show attempt.
                isLoadingAd = false;
            }
        });
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Loads with the application context rather than the created activity.
                loadAd(FlashlightApplication.getContext());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i("AppOpenAd", "onActivityResumed, activity = " + activity);
                // The only place currentActivity changes.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The process observer's onStart fires when the app as a whole comes to the foreground,
        // not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                Log.i("AppOpenAd", "onStart, currentActivity = " + currentActivity);
                if (!AdManager.canShowAd()) {
                    return;
                }

                // Launcher and ad activities are skipped, so an ad is not shown over the launcher
                // or over the ad's own screen.
                if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed() || currentActivity instanceof LauncherActivity || currentActivity instanceof AdActivity) {
                    return;
                }

                // The 300 ms delay on the main thread gives onActivityResumed time to update
                // currentActivity before the show.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // currentActivity may have changed or finished during the delay, so the
                        // checks made above are repeated here.
                        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed() || currentActivity instanceof LauncherActivity || currentActivity instanceof AdActivity) {
                            return;
                        }
                        showAdIfAvailable(currentActivity);
                    }
                }, 300);
            }
        });
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    private void showAdIfAvailable(@NonNull final Activity activity) {
        Log.i("AppOpenAd", "showAdIfAvailable, isShowingAd = " + isShowingAd);
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            return;
        }

        // Example: ad_show_interval_second = 30 gives 30000 ms; if the last ad was shown 20000 ms
        // ago, 20000 < 30000 and nothing is shown.
        long currentTime = System.currentTimeMillis();
        long intervalTime = ConfigManager.getLong("ad_show_interval_second") * 1000;
        Log.i("AppOpenAd", "showAdIfAvailable, intervalTime = " + intervalTime);
        Log.i("AppOpenAd", "showAdIfAvailable, currentTime - adShowTime = " + (currentTime - AdManager.adShowTime));
        if ((currentTime - AdManager.adShowTime) < intervalTime) {
            return;
        }

        Log.i("AppOpenAd", "showAdIfAvailable, isAdAvailable = " + isAdAvailable());
        // If the app open ad is not available yet, load ad.
        if (!isAdAvailable()) {
            // No ad is shown on this foreground start; the load only prepares one for a later
            // start.
            loadAd(FlashlightApplication.getContext());
            return;
        }

        // The callback is attached before show() so that the events of this show are received.
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                Log.i("AppOpenAd", "showAdIfAvailable, onAdDismissedFullScreenContent.");
                // Clearing the ad before calling loadAd matters: otherwise isAdAvailable would
                // still be true and the reload would return without doing anything.
                appOpenAd = null;
                // The loading flag is cleared as well, so the loadAd call below is not blocked by
                // a stale flag.
                isLoadingAd = false;
                isShowingAd = false;

                // The timestamp is taken again at dismissal, so the interval counts from the end
                // of the ad rather than from its start.
                AdManager.adShowTime = System.currentTimeMillis();
                loadAd(FlashlightApplication.getContext());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.i("AppOpenAd", "showAdIfAvailable, onAdFailedToShowFullScreenContent.");
                appOpenAd = null;
                isLoadingAd = false;
                isShowingAd = false;

                // adShowTime is not updated on a failed show, so a failure does not restart the
                // interval.
                loadAd(FlashlightApplication.getContext());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.i("AppOpenAd", "showAdIfAvailable, onAdShowedFullScreenContent.");
                isShowingAd = true;
                // Stamped at show as well, so the interval applies even while the ad is still on
                // screen.
                AdManager.adShowTime = System.currentTimeMillis();
            }
        });
        Log.i("AppOpenAd", "showAdIfAvailable, show.");
        appOpenAd.show(activity);
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private boolean isLoadedWithinHours(long hour) {
        // 3600000 ms per hour, with a long literal so hour * 3600000L is computed in long
        // arithmetic.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        return dateDifference < hour * 3600000L;
    }
}
