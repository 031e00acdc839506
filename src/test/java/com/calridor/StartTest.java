package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.activities.NavDrawerNDMain;
import com.calridor.activities.SignUpandLogin;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlagServer;

/** The app started from its launcher: where a new and a stored user land. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static PlagServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlagServer(0);
        server.start();
        System.setProperty("plag.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshPrefs() {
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
        User user = new User();
        user.initializeBySingleUserDataObject(new JSONObject(server.userData("ann@example.com").toString()));
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(user);

        Activity screen = AppRun.launch(3000);
        assertTrue(AppRun.describe(screen), screen instanceof NavDrawerNDMain);
        AppRun.followUntil(screen, 10000, () -> server.hits("getProfile") > 0);
        assertEquals(1, server.hits("getProfile"));
    }
}
