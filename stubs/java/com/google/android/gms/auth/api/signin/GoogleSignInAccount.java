// Stand-in for Google Sign-In's GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String id, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.id = id;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
