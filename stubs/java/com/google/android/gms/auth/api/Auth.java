// Stand-in for Google Sign-In's Auth entry points (play-services-auth, not served).
package com.google.android.gms.auth.api;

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

        /** The stand-in keeps no signed-in session, so there is nothing to end; the client must be connected. */
        public void signOut(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
