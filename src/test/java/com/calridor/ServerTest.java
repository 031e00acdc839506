/*
 * Gives each test class that extends it one shared stub backend. startServer builds and starts it
 * once per class and publishes its URL in the plag.server system property. stopServer shuts it
 * down after the class. storeUser copies one of the server's accounts into the app's shared
 * preferences as the signed-in user.
 */
package com.calridor;

import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlagServer;

/** A test class with its own stubs/server backend, started before its tests (plag.server points at it) and stopped after. */
public abstract class ServerTest {
    protected static PlagServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlagServer(0);
        server.start();
        System.setProperty("plag.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // The server can still be null here: a subclass's @BeforeClass can be skipped by an
        // assumption before any server is built, and JUnit runs @AfterClass methods anyway.
        if (server != null) server.stop();
    }

    /** Stores the server's account of email as the logged-in user. */
    static void storeUser(String email) throws Exception {
        User user = new User();
        // The server's user data is parsed again from its text into an org.json object, the type
        // the User initializer takes.
        user.initializeBySingleUserDataObject(new JSONObject(server.userData(email).toString()));
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(user);
    }
}
