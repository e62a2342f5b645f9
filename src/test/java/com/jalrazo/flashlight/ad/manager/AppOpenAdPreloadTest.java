package com.jalrazo.flashlight.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.FullScreenAd;
import com.jalrazo.flashlight.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdPreloadTest {
    @Test
    public void preloadFallsBackThroughThreeAdUnitsAndIsShownOnlyOverALiveScreen() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        List<String> units = List.of("YOUR_APP_OPEN_AD_UNIT_ID_1", "YOUR_APP_OPEN_AD_UNIT_ID_2", "YOUR_APP_OPEN_AD_UNIT_ID_3");
        FullScreenAd.failingAdUnitIds.addAll(units);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // One pass tried all three units in order, and the last one failed too.
        assertEquals(1, Host.count("loadAd3, onAdFailedToLoad."));

        // No ad held on return: a load instead of a show.
        Host.leaveAndReturn(screen);
        // The show check runs 300 ms after the return.
        Host.idleFor(300);
        assertEquals(1, Host.count("showAdIfAvailable, isAdAvailable = false"));
        // The return started a second full pass through the units.
        assertEquals(2, Host.count("loadAd3, onAdFailedToLoad."));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // The next activity creation tries again: unit 1 still fails, unit 2 gives the ad.
        FullScreenAd.failingAdUnitIds.remove(units.get(1));
        Robolectric.buildActivity(Activity.class).create();
        Host.idleFor(0);
        // The count is 3, one failure of unit 1 per pass: setup, the return and this creation.
        assertEquals(3, Host.count("loadAd1, onAdFailedToLoad."));
        assertEquals(1, Host.count("loadAd2, onAdLoaded."));
        // With an ad held, a creation starts no load.
        Robolectric.buildActivity(Activity.class).create();
        Host.idleFor(0);
        // The count is unchanged because an ad is held, so the creation loads nothing.
        assertEquals(3, Host.count("loadAd1, onAdFailedToLoad."));

        // The screen is destroyed within the 300 ms before the show: no show is tried on it.
        Host.leaveAndReturn(screen);
        // The screen is destroyed before the 300 ms delay ends.
        screen.pause().stop().destroy();
        Host.idleFor(300);
        // The count is still 1, from the first return, so the destroyed screen reached no show
        // attempt.
        assertEquals(1, Host.count("showAdIfAvailable, isShowingAd = false"));
    }
}
