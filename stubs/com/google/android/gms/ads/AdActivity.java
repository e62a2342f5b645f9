package com.google.android.gms.ads;

import android.app.Activity;

/** Stand-in for the Google Mobile Ads SDK, which no registry here serves: see README. */
public class AdActivity extends Activity {
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        FullScreenAd.dismissShowing();
    }
}
