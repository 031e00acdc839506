// Stand-in for Firebase Remote Config. The one setting is the JVM system property "plag.server"
// (e.g. http://127.0.0.1:41234): fetch GETs {plag.server}/remote-config, a flat JSON object of
// key -> string value, on a background thread; the Task completes there and, as the real Task does,
// runs its listeners on the main thread. Without the property or the server the task fails and the
// values stay as they were (the defaults at first). One instance per FirebaseApp.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Map<FirebaseApp, FirebaseRemoteConfig> instances = new WeakHashMap<>();
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();  // last fetch, active after fetchAndActivate
    private Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        FirebaseRemoteConfig config = instances.get(app);
        if (config == null) {
            config = new FirebaseRemoteConfig(app);
            instances.put(app, config);
        }
        return config;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Sets defaults from a map; each value is kept as its text. */
    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        synchronized (this) {
            values.forEach((key, value) -> defaults.put(key, String.valueOf(value)));
        }
        return Tasks.forResult(null);
    }

    /** Reads a defaults XML resource: defaultsMap / entry / key, value. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            String key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) key = parser.nextText();
                else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) value = parser.nextText();
                else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) read.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /**
     * The interval argument is ignored and every call downloads, while the real fetch returns
     * cached values that are younger than the minimum interval.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        background(() -> {
            Map<String, String> values = download();
            synchronized (this) {
                fetched = values;
            }
            source.setResult(null);
        }, source);
        return source.getTask();
    }

    /** Completes with true when the fetched values differ from the ones active before. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        background(() -> {
            Map<String, String> values = download();
            boolean changed;
            synchronized (this) {
                fetched = values;
                // The values are compared here, while the real fetchAndActivate completes with
                // true when this call activated the fetched values and with false when an earlier
                // call had already activated them.
                changed = !values.equals(active);
                active = new HashMap<>(values);
            }
            source.setResult(changed);
        }, source);
        return source.getTask();
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = value(key);
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        return value != null && TRUE.matcher(value.trim()).matches();
    }

    private synchronized String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    private interface Work {
        void run() throws Exception;
    }

    private static void background(Work work, TaskCompletionSource<?> source) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                source.setException(e);
            }
        }, "remote-config-fetch");
        thread.setDaemon(true);
        thread.start();
    }

    private static Map<String, String> download() throws Exception {
        String server = System.getProperty("plag.server");
        if (server == null || server.isEmpty()) throw new IOException("plag.server is not set");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/remote-config").openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            int status = connection.getResponseCode();
            // A failing status or a bad body gives a plain IOException or JSONException, while the
            // real SDK fails the task with a FirebaseRemoteConfigException.
            if (status != 200) throw new IOException("remote-config: HTTP " + status);
            JSONObject json = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.optString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }
}
