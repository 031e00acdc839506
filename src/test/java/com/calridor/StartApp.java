/*
 * Hides ServerTest.startServer with a same-named @BeforeClass, so the start property is checked
 * before any server exists. When the property is unset, the whole class is skipped and the
 * inherited stopServer finds no server.
 */
package com.calridor;

import android.app.Activity;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts stubs/server, launches the app from its manifest (App, then the
 * launcher screen), lets it run and prints the screen it lands on. Runs only with -Dstart=1.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Assume.assumeTrue(System.getProperty("start") != null);
        ServerTest.startServer();
    }

    @Test
    public void start() {
        // The run time in milliseconds comes from the start.ms system property and is 6000 when
        // that is unset.
        Activity screen = AppRun.launch(Long.getLong("start.ms", 6000));
        System.out.println(AppRun.describe(screen));
    }
}
