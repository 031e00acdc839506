// Stand-in for Google Mobile Ads' InterstitialAd: load always ends in onAdFailedToLoad("no fill"),
// posted on the main thread, so no InterstitialAd instance ever exists.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /**
     * This fails on the next main-loop turn with no network delay and ignores the ad unit and
     * request, while the real SDK requests an ad for that unit.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError(3, "no fill", "com.google.android.gms.ads")));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
