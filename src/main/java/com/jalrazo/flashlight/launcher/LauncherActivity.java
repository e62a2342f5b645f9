/*
 * An empty activity, and the one that the package's launch intent resolves to.
 */
package com.jalrazo.flashlight.launcher;

import android.app.Activity;

public class LauncherActivity extends Activity {
}
