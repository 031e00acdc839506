/*
 * Application subclass that sets up process-wide services once at start: the open-app ad object,
 * Firebase, billing, multidex, the DroidNet connectivity watcher, remote config, a forced English
 * locale, the stored user and mobile ads. The application context and the ad object are exposed
 * through static fields.
 */
package com.calridor.Utills;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.droidnet.DroidNet;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.calridor.Google_UpdatedBilling.GoogleBillingFs;
import com.calridor.Preferences.SharedPrefManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName();

    public static OpenAppAdNew openAppAd;
    /**
     * Assigned at the top of onCreate, so it is non-null for any code that runs after the
     * Application is created.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        openAppAd = new OpenAppAdNew(this);

        FirebaseApp.initializeApp(this);

        GoogleBillingFs.initializeInAppClass(this);
        MultiDex.install(this);

        DroidNet.init(this);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> defaultValues = new HashMap<>();
        defaultValues.put("force_update_required", false);
        defaultValues.put("force_update_current_version", "1.0.0");
        defaultValues.put("force_update_store_url", "https://play.google.com/store/apps/details?id=com.example.sampleapp");
        // These values apply until a fetched config is activated, so the app can read the
        // force-update keys even offline.
        firebaseRemoteConfig.setDefaultsAsync(defaultValues);

        // 60 is the cache expiry in seconds. On success, fetchAndActivate makes fetched values
        // live; on failure the defaults stay in effect.
        firebaseRemoteConfig.fetch(60).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "remote config is fetched.");
                    firebaseRemoteConfig.fetchAndActivate();
                }
            }
        });

        // Forces English resources whatever the device language, by rewriting this app's Resources
        // configuration before any activity loads strings.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Loads the saved user into CommonClass before any screen needs it. If this call creates
        // the singleton, it keeps the application context rather than an activity's.
        SharedPrefManager.getInstance(getApplicationContext()).initializeUser();

        // The completion listener is empty, so nothing here waits on or reacts to ad
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Removes every connectivity listener registered with DroidNet when the system reports low
        // memory.
        DroidNet.getInstance().removeAllInternetConnectivityChangeListeners();
    }
}
