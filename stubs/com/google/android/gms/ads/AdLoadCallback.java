package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README. */
public abstract class AdLoadCallback<T> {
    public abstract void onAdLoaded(T ad);

    public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}
