/*
 * Builder-style check run against whatever remote config values are already activated. with()
 * creates a checker, onUpdateNeeded() attaches the listener, and check() reads three keys and
 * calls the listener at most once.
 */
package com.calridor.Utills;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Asks for an update when remote config requires one and names a version other than this build's.
 * The keys are the ones App.java gives defaults for.
 */
public class ForceUpdateChecker {

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    private final Context context;
    private OnUpdateNeededListener onUpdateNeededListener;

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener listener) {
        onUpdateNeededListener = listener;
        return this;
    }

    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Without a listener there is no one to tell, so the version is never read.
        if (!remoteConfig.getBoolean("force_update_required") || onUpdateNeededListener == null)
            return;
        // If the package lookup fails, the empty version differs from any non-empty configured
        // version, so the listener fires.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // TextUtils.equals accepts nulls; any difference triggers the prompt, whether this build
        // is older or newer than the configured version.
        if (!TextUtils.equals(remoteConfig.getString("force_update_current_version"), appVersion))
            onUpdateNeededListener.onUpdateNeeded(remoteConfig.getString("force_update_store_url"));
    }
}
