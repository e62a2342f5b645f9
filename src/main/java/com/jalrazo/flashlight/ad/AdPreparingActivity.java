/*
 * Shows a layout for one second, then closes itself and asks the shared AdManager to show an ad;
 * launch starts it from any Context.
 */
package com.jalrazo.flashlight.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalrazo.flashlight.R;
import com.jalrazo.flashlight.ad.manager.AdManager;

public class AdPreparingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_preparing);
        // Close this screen after a short delay and then show the ad
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish() only schedules the close, so showAd still runs in this callback.
                finish();
                AdManager.getInstance().showAd();
            }
        }, 1000);
    }

    /**
     * Leaving this empty ignores Back, so the user cannot skip the delayed ad.
     */
    @Override
    public void onBackPressed() {
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, AdPreparingActivity.class);
        // This flag lets a non-Activity Context, such as an application context, start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
