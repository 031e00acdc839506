// Stand-in for Firebase Cloud Functions (callable functions), served by the backend stand-in
// through the JVM system property "plag.server".
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions instance = new FirebaseFunctions();

    /**
     * No FirebaseApp is needed here, while the real getInstance throws if the default app is not
     * initialized.
     */
    public static FirebaseFunctions getInstance() {
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
