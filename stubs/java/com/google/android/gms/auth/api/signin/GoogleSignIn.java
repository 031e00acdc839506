// Stand-in for Google Sign-In's GoogleSignIn (a sign-in service, not rebuilt). There is no account:
// getSignedInAccountFromIntent fails with ApiException 12501 (SIGN_IN_CANCELLED), unless a test's
// own call chose one; Auth.GoogleSignInApi.signOut clears it.
// Test hook: GoogleSignIn.setTestAccount(email, displayName, id, idToken); a null email clears it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    public static void setTestAccount(String email, String displayName, String id, String idToken) {
        testAccount = email == null ? null : new GoogleSignInAccount(email, displayName, id, idToken);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored here, so any data gives the same answer, while the real method
        // reads the account or the error from the picker's result intent.
        GoogleSignInAccount account = testAccount;
        if (account == null) return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        return Tasks.forResult(account);
    }
}
