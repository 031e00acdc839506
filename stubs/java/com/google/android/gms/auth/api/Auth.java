// Stand-in for Google Sign-In's Auth entry points (play-services-auth, not served).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static final class GoogleSignInApi {
        private GoogleSignInApi() {
        }

        /** Ends the signed-in session: the account a test chose is gone. The client must be connected. */
        public void signOut(GoogleApiClient client) {
            // Nothing is returned here, while the real signOut returns a PendingResult<Status>
            // that reports when the sign-out finishes.
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            GoogleSignIn.setTestAccount(null, null, null, null);
        }
    }
}
