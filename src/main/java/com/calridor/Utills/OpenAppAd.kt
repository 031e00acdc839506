/*
 * Manages one app-open ad from Google Mobile Ads: it tracks the current activity through activity
 * lifecycle callbacks, loads at most one ad at a time and shows it as soon as loading finishes.
 * loadAd sets isLoadingAd and sends the request; onAdLoaded stores the ad and calls
 * showAdIfAvailable, which attaches a full-screen callback and shows it on currentActivity.
 * Dismissal or a failure to show clears the stored ad so a later loadAd can fetch again.
 * updateCallBack must be called before loadAd if the listener is to hear about a load failure.
 */
package com.calridor.Utills

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class OpenAppAd(val app: App) :
    Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private val LOG_TAG = "AppOpenAdManager"
    private var appOpenAd: AppOpenAd? = null
    /**
     * True from the load request until it succeeds or fails; loadAd refuses to start a second
     * request while it is set.
     */
    var isLoadingAd = false
    var isShowingAd = false


    /**
     * Set by every lifecycle callback except save-state, so it may hold a paused or stopped
     * activity; any destroyed activity clears it, even one that is not the current one.
     */
    var currentActivity: Activity? = null

    init {
        app.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun loadAd() {

        Log.d(LOG_TAG, "loadAdMethod")
        // Returns early when a request is in flight or an ad is already held, which keeps loading
        // to one ad at a time.
        if (isLoadingAd || isAdAvailable()) {
            Log.d("adCheckTag", "Send load Request")
            return
        } else {
            Log.d("adCheckTag", "Send load Request")
        }
        isLoadingAd = true

        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            App.context, AdsId.openId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // Called when an app open ad has loaded.

                    Log.d(LOG_TAG, "Ad was loaded.")
                    appOpenAd = ad
                    isLoadingAd = false
                    // Shows the ad as soon as it arrives instead of waiting for a later foreground
                    // event.
                    showAdIfAvailable()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Called when an app open ad has failed to load.
                    Log.d(LOG_TAG, loadAdError.message)
                    isLoadingAd = false
                    // The listener hears about load failures but not about successful loads.
                    callBackAppOpenManager?.onAdFailedToLoad()

                }
            })
    }

    var callBackAppOpenManager: OpenAdsShowCallBack? = null

    fun updateCallBack(calling: OpenAdsShowCallBack) {
        callBackAppOpenManager = calling
    }

    fun showAdIfAvailable() {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.")
            return
        }

        // If the app open ad is not available yet, do nothing.
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.")

            return
        }


        // The callback is attached before show so every outcome of this display reaches the
        // listener and resets the flags.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Set the reference to null so isAdAvailable() returns false.

                callBackAppOpenManager?.onAdDismissedFullScreenContent()
                Log.d(LOG_TAG, "Ad dismissed fullscreen content.")

                // Clearing the ad makes isAdAvailable false, letting the next loadAd fetch a fresh
                // one.
                appOpenAd = null
                isShowingAd = false
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                callBackAppOpenManager?.onAdFailedToShowFullScreenContent()
                // Called when fullscreen content failed to show.
                // Set the reference to null so isAdAvailable() returns false.
                Log.d(LOG_TAG, adError.message)
                appOpenAd = null
                isShowingAd = false
                Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.message)

            }

            override fun onAdShowedFullScreenContent() {

                callBackAppOpenManager?.onAdShowedFullScreenContent()
                // Called when fullscreen content is shown.
                Log.d(LOG_TAG, "Ad showed fullscreen content.")
            }
        }
        // With no current activity nothing is shown, the ad is kept and isShowingAd stays false,
        // so a later call can still show it.
        currentActivity?.let {
            isShowingAd = true
            appOpenAd?.show(it)
        }
    }

    /**
     * Check if an ad is loaded.
     */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityCreated")
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityStarted")
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityResumed")
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityPaused")
    }

    override fun onActivityStopped(activity: Activity) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityStopped")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d(LOG_TAG, "onActivitySaveInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
        Log.d(LOG_TAG, "onActivityDestroyed")
    }

}
