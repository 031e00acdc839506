// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt). There is no
// account: a login ends in onCancel() of the callback registered with registerCallback (as
// LoginButton.registerCallback does), posted on the main thread, unless a test's own call set one;
// then onSuccess(LoginResult) with a new AccessToken, which also becomes the current one.
// Test hook: LoginManager.setTestAccount(email, firstName, lastName, id); a null email clears it.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Locale;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static final SecureRandom random = new SecureRandom();
    private static volatile String[] testAccount;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public static void setTestAccount(String email, String firstName, String lastName, String id) {
        testAccount = email == null ? null : new String[]{email, firstName, lastName, id};
    }

    /** The test account {email, first name, last name, id} that a token was issued for, or null. */
    public static String[] accountFor(AccessToken token) {
        String[] account = testAccount;
        return token != null && account != null && account[3].equals(token.getUserId()) ? account : null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The activity is ignored here. The real SDK starts its login screen from it.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String[] account = testAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> target = callback;
            if (target == null) return;
            if (account == null) {
                target.onCancel();
                return;
            }
            AccessToken token = new AccessToken(String.format(Locale.ROOT, "EAA%040x", new java.math.BigInteger(160, random)), account[3], permissions);
            AccessToken.setCurrentAccessToken(token);
            target.onSuccess(new LoginResult(token));
        });
    }

    /**
     * Only the current token is cleared in this stub. The real logOut also clears the current
     * Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
