/*
 * Holds at most one loaded interstitial and shows it over the activity that AppOpenAdManager
 * reports as current. loadAd requests a new ad only when none is loading or held. showAd either
 * shows the held ad or starts a load. Its content callback clears the used ad, updates the shared
 * adShowTime and requests the next ad. isShowingAd, which canShowAd reads, is true from the moment
 * the ad appears until it is dismissed or fails to show.
 */
package com.jalrazo.flashlight.ad.manager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.jalrazo.flashlight.FlashlightApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManager {
    /**
     * When the last full-screen ad was shown or dismissed (ms), shared with AppOpenAdManager.
     */
    public static long adShowTime = 0;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdManager instance;
    /**
     * True from the load request until either load callback runs, so overlapping calls start only
     * one request.
     */
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    private InterstitialAd interstitialAd;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * False while the interstitial is on screen, so that two full-screen ads never stack.
     */
    public static boolean canShowAd() {
        return !getInstance().isShowingAd;
    }

    public void loadAd(Context context) {
        Log.i("InterstitialAd", "loadAd, isLoadingAd = " + isLoadingAd);
        // Calls from onCreate, from showAd and from the dismiss callback can overlap. This check
        // lets only the first of them start a request, and none while an unused ad is held.
        if (isLoadingAd || interstitialAd != null) {
            return;
        }
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", request, new InterstitialAd.InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                Log.i("InterstitialAd", "loadAd, onAdLoaded.");
                interstitialAd = ad;
                isLoadingAd = false;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("InterstitialAd", "loadAd, onAdFailedToLoad.");
                // interstitialAd stays null after a failure, so the next showAd starts another
                // load instead of showing.
                isLoadingAd = false;
            }
        });
    }

    /**
     * Shows the interstitial over the current activity; with none held, starts a load instead.
     */
    public void showAd() {
        Log.i("InterstitialAd", "showAd, interstitialAd = " + interstitialAd);
        if (interstitialAd == null) {
            loadAd(FlashlightApplication.getContext());
            return;
        }

        // The callback must be set before show, because show can report a failure or a successful
        // show before it returns.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.i("InterstitialAd", "showAd, onAdDismissedFullScreenContent.");
                // The ad is used only once. It must be cleared before loadAd on the next line, or
                // loadAd would return early because an ad is still held.
                interstitialAd = null;
                isShowingAd = false;
                // Set again on dismissal, so any interval measured from adShowTime counts from
                // when the ad was closed rather than when it appeared.
                adShowTime = System.currentTimeMillis();
                loadAd(FlashlightApplication.getContext());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                Log.i("InterstitialAd", "showAd, onAdFailedToShowFullScreenContent.");
                interstitialAd = null;
                isShowingAd = false;
                // A failed show leaves adShowTime unchanged and only replaces the ad.
                loadAd(FlashlightApplication.getContext());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.i("InterstitialAd", "showAd, onAdShowedFullScreenContent.");
                isShowingAd = true;
                adShowTime = System.currentTimeMillis();
            }
        });
        // The ad is shown over the activity AppOpenAdManager holds, not over a passed-in activity.
        interstitialAd.show(AppOpenAdManager.getInstance().getCurrentActivity());
    }
}
