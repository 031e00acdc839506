// Stand-in for Firebase Authentication: the app only signs out; no Firebase user is ever signed in here.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * This does nothing here, while the real call clears the current user and notifies auth state
     * listeners.
     */
    public void signOut() {
    }
}
