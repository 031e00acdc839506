// Stand-in for the Facebook SDK's FacebookSdk (Facebook login is a sign-in service, not rebuilt).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in has no app id or server. */
    public static void sdkInitialize(Context context) {
    }
}
