/*
 * Drives screens through returns from the background and checks when an app-open ad is started. An
 * ad appears within 300 ms of returning, not again soon after a dismissal, and never over
 * LauncherActivity.
 */
package com.jalrazo.flashlight.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.AdActivity;
import com.jalrazo.flashlight.Host;
import com.jalrazo.flashlight.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdShowTest {
    @Test
    public void showsOnReturnOnlyOverOtherScreensAndAfterTheInterval() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Host.leaveAndReturn(screen);
        // Gives the delayed show on return its 300 ms, so AdActivity has been started by the check
        // below.
        Host.idleFor(300);
        Intent shown = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());

        // Closing the ad reloads one.
        Robolectric.buildActivity(AdActivity.class, shown).create().get().onBackPressed();
        Host.idleFor(0);
        // There are two loads: one at startup and one after the dismissal.
        assertEquals(2, Host.count("loadAd1, onAdLoaded."));

        // Within the interval of the last ad's dismissal: no show.
        Host.leaveAndReturn(screen);
        Host.idleFor(300);
        // There are two show attempts in total, but only the first one logged an available ad. The
        // second attempt stopped before that step, with about a second of looper time since the
        // dismissal.
        assertEquals(2, Host.count("showAdIfAvailable, isShowingAd = false"));
        assertEquals(1, Host.count("showAdIfAvailable, isAdAvailable = true"));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // Never over the launcher.
        AdManager.adShowTime = 0;
        // The plain screen is stopped so that the launcher is the only one in front when the app
        // returns.
        screen.pause().stop();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Host.leaveAndReturn(launcher);
        Host.idleFor(300);
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        // The count stays at 2, so returning to the launcher did not even log a show attempt.
        assertEquals(2, Host.count("showAdIfAvailable, isShowingAd = false"));
    }
}
