/*
 * Sends the interstitial through a failing load, a successful load, the preparing screen, a show
 * and a dismissal. Along the way it checks that canShowAd and adShowTime follow each step.
 */
package com.jalrazo.flashlight.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.FullScreenAd;
import com.jalrazo.flashlight.Host;
import com.jalrazo.flashlight.ad.manager.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPreparingActivityTest {
    @Test
    public void preparingScreenIgnoresBackThenShowsTheInterstitial() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // With no ad held, showAd shows nothing and starts a load.
        FullScreenAd.failingAdUnitIds.add("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Runs the load queued by Application.onCreate, which fails because its unit is in
        // failingAdUnitIds.
        Host.idleFor(0);
        AdManager.getInstance().showAd();
        Host.idleFor(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        // There are two failures: one from the startup load and one from the load that showAd
        // started.
        assertEquals(2, Host.count("loadAd, onAdFailedToLoad."));
        FullScreenAd.failingAdUnitIds.clear();
        // The unit now succeeds, so this showAd starts a load, and that load is answered when the
        // looper idles on the next line.
        AdManager.getInstance().showAd();
        Host.idleFor(0);

        AdPreparingActivity.launch(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdPreparingActivity.class.getName(), intent.getComponent().getClassName());
        // Only FLAG_ACTIVITY_NEW_TASK is set, which Android requires when an activity is started
        // from the application context instead of from an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        AdPreparingActivity activity = Robolectric.buildActivity(AdPreparingActivity.class, intent).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        activity.onBackPressed();
        // At 900 ms after the back press the screen is still open, so back neither closed it nor
        // ended its wait early.
        Host.idleFor(900);
        assertFalse(activity.isFinishing());

        Host.idleFor(100);
        // At 1000 ms in total the screen finishes and the interstitial's AdActivity has been
        // started.
        assertTrue(activity.isFinishing());
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(AdManager.adShowTime > 0);
        // The show callback has set isShowingAd, so a second full-screen ad is blocked while this
        // one is on screen.
        assertFalse(AdManager.canShowAd());
        Robolectric.buildActivity(AdActivity.class, ad).setup().get().onBackPressed();
        assertTrue(AdManager.canShowAd());
        Host.idleFor(0);
        // The second successful load comes from the dismiss callback's reload after AdActivity
        // closed.
        assertEquals(2, Host.count("loadAd, onAdLoaded."));
    }
}
