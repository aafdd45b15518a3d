/*
 * Checks the app's launch path: after Phone.boot prepares Wi-Fi and a bindable ShService, the
 * launcher intent must name DooyaActivity, and once that splash has run the next screen must be
 * Login while the splash finishes.
 */
package com.britera.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenLogin() throws Exception {
        Phone.boot();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(DooyaActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Phone.start(DooyaActivity.class, launch);
        // Real time must pass here, because Phone.next only finds a screen that the splash has
        // already asked for.
        Thread.sleep(600);
        Activity login = Phone.next();
        assertTrue(login instanceof Login);
        assertTrue(splash.isFinishing());
        Phone.drainTasks();
    }
}
