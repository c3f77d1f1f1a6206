/*
 * Runs the real activity under Robolectric for a set number of seconds. It pumps the main looper
 * every 100 ms, prints each new screen line with a "SCREEN " prefix, and then takes the activity
 * through destroy so its messaging stops.
 */
package com.pelderio.smartvideophone05;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with Robolectric as its host (not run by plain mvn test):
 * mvn -B -q test -Dtest=AppStart -Dapp.seconds=30
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class AppStart {
    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        // Mounted storage lets the logging enabled in onCreate write its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView screen = controller.get().findViewById(R.id.msg_text);
        // Reads the app.seconds system property, or 60 if it is unset; -Dapp.seconds=30 gives a
        // 30000 ms run.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 60);
        int shown = 0;
        while (System.currentTimeMillis() < end) {
            // Runs posted handler messages, which is when callbacks append to the screen.
            shadowOf(Looper.getMainLooper()).idle();
            String[] lines = screen.getText().toString().split("\n");
            // shown counts the lines already printed, so each prints once. The length check stops
            // an empty screen, which split turns into one empty string, from printing a blank
            // line.
            for (; screen.length() > 0 && shown < lines.length; shown++) {
                System.out.println("SCREEN " + lines[shown]);
            }
            Thread.sleep(100);
        }
        controller.pause().stop().destroy();
    }
}
