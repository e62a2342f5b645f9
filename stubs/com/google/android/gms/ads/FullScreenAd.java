package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README. */
public abstract class FullScreenAd {
    /** Ad unit ids whose loads fail; a test names them. */
    public static final Set<String> failingAdUnitIds = new HashSet<>();
    private static FullScreenAd showing;
    private FullScreenContentCallback callback;

    /** Answers a load on the main thread afterwards, as the SDK does. */
    protected static <T extends FullScreenAd> void answerLoad(final String adUnitId, final T ad, final AdLoadCallback<T> callback) {
        // The answer comes with no network request, unlike the SDK. Only ids in failingAdUnitIds
        // fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failingAdUnitIds.contains(adUnitId)) {
                    callback.onAdFailedToLoad(new LoadAdError());
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (activity.isDestroyed()) {
            callback.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        showing = this;
        activity.startActivity(new Intent(activity, AdActivity.class));
        callback.onAdShowedFullScreenContent();
    }

    /** Called when AdActivity closes. */
    static void dismissShowing() {
        FullScreenAd ad = showing;
        showing = null;
        if (ad != null) {
            ad.callback.onAdDismissedFullScreenContent();
        }
    }
}
