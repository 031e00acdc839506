// Stand-in for Firebase Analytics: events and user properties are kept in memory.
// Test hooks: FirebaseAnalytics.events (event names in order, with their Bundles in eventParams)
// and FirebaseAnalytics.userProperties; tests may read and clear them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<Bundle> eventParams = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name or Bundle is recorded here, with no check on length or characters, while the
        // real SDK drops events with invalid names.
        synchronized (events) {
            events.add(name);
            eventParams.add(params);
        }
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }
}
