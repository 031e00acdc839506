// Stand-in for the Facebook SDK's FacebookSdk (Facebook login is a sign-in service, not rebuilt).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
