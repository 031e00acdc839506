// Stand-in for DroidNet (com.droidnet): keeps the connectivity listeners of the application.
// The app registers none (only removes them all), so only that call is here.
package com.droidnet;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DroidNet {
    private static DroidNet instance;
    private final Context context;
    private final List<DroidListener> listeners = new ArrayList<>();

    private DroidNet(Context context) {
        this.context = context;
    }

    public static synchronized DroidNet init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new DroidNet(context.getApplicationContext());
        return instance;
    }

    public static synchronized DroidNet getInstance() {
        if (instance == null) throw new IllegalStateException("DroidNet.init is not called");
        return instance;
    }

    public void removeAllInternetConnectivityChangeListeners() {
        listeners.clear();
    }
}
