/*
 * Launches the app as the launcher would, against the class-wide stub server, and checks where it
 * lands for an empty preference store and for a stored account.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calridor.Utills.CommonClass;
import com.calridor.activities.NavDrawerNDMain;
import com.calridor.activities.SignUpandLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app started from its launcher: where a new and a stored user land. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {
    @Before
    public void freshPrefs() {
        // Clears the preferences before every test, so a user stored by one test does not change
        // where the next one lands.
        AppRun.resetPrefs();
    }

    @Test
    public void newUserLandsOnSignUpandLogin() {
        Activity screen = AppRun.launch(3000);
        assertTrue(AppRun.describe(screen), screen instanceof SignUpandLogin);
    }

    @Test
    public void storedUserLandsOnMainScreen() throws Exception {
        server.addUser("ann@example.com", CommonClass.md5("secret1"), "Ann", 5000);
        // The stored data is read back from the server, so the signed-in user matches an account
        // the server knows.
        storeUser("ann@example.com");

        Activity screen = AppRun.launch(3000);
        assertTrue(AppRun.describe(screen), screen instanceof NavDrawerNDMain);
        // Keeps running the screen, for at most 10 s, until the first profile request arrives. The
        // assertion then fails on a duplicate fetch as well as on none.
        AppRun.followUntil(screen, 10000, () -> server.hits("getProfile") > 0);
        assertEquals(1, server.hits("getProfile"));
    }
}
