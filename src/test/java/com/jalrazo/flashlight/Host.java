package com.jalrazo.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** What the platform does around the app in these tests: its log, time passing, the user leaving and coming back. */
public final class Host {
    public static long count(String message) {
        // Only exact, whole-message matches count. The total keeps growing over a test, so tests
        // assert running totals.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.equals(message)).count();
    }

    public static void idleFor(long millis) {
        // With 0 this runs only tasks already due, such as posted load answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen goes to the background long enough for ProcessLifecycleOwner to stop, then comes back. */
    public static void leaveAndReturn(ActivityController<?> screen) {
        screen.pause().stop();
        // ProcessLifecycleOwner reports the stop only after its 700 ms delay, and idling exactly
        // that long runs it.
        idleFor(700);
        screen.restart().resume();
    }
}
