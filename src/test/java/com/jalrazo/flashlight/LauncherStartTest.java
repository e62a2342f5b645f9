/*
 * Checks that startup stores the application as the static context and that the launch intent
 * resolves to LauncherActivity. It also checks that starting the launcher produces exactly one
 * successful load of the first app-open unit.
 */
package com.jalrazo.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.jalrazo.flashlight.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherStartsTheAppAndLoadsTheFirstAppOpenAd() {
        // Runs the androidx.startup initializers that a real process start would run before any
        // activity.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, FlashlightApplication.getContext());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // The count is exactly 1, so neither startup nor launcher creation requested that unit
        // twice.
        assertEquals(1, Host.count("loadAd1, onAdLoaded."));
    }
}
