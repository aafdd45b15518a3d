/*
 * Starts the app from its launcher entry and walks on through each screen Phone.next hands back
 * until it gives null, printing a numbered name and Phone.shot's result for each one. main runs
 * this class through JUnitCore, so the Robolectric runner and native graphics still apply, then
 * turns the outcome into the exit status.
 */
package com.britera.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone would (mvn -q test-compile exec:exec@start): the launcher screen,
 * then each screen it leads to, saving a PNG of each under target/screens. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Status 1 on any failure lets whatever launched the run see that it failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Phone.boot();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Phone.start(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch);
        // The counter keeps names apart when one screen class shows twice, e.g. 2-X and 5-X.
        for (int i = 1; screen != null; i++) {
            String name = i + "-" + screen.getClass().getSimpleName();
            System.out.println("screen " + name + " -> " + Phone.shot(screen, name));
            Thread.sleep(500);
            screen = Phone.next();
        }
    }
}
