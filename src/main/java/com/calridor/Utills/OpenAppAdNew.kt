/*
 * Loads an app-open ad through the Google Mobile Ads AppOpenAd API, keeps it in appOpenAd and
 * shows it full screen over currentActivity, which the activity lifecycle callbacks keep up to
 * date. loadAd shows the ad as soon as it loads and reports load failures to
 * callBackAppOpenManager. loadAd2 only preloads, and it is called after a dismissal so the next
 * showAdIfAvailable call has an ad ready. isLoadingAd and isShowingAd stop overlapping loads and
 * shows, and appOpenAd is cleared after a dismissal or a failed show so a used ad is not shown
 * again.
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

/**
 * Keeps at most one app-open ad. Shows it over the activity last created, started or resumed, as
 * reported by the lifecycle callbacks registered in init.
 */
class OpenAppAdNew(val app: App) : Application.ActivityLifecycleCallbacks,
    LifecycleObserver {
    /**
     * Null until a load succeeds, and null again after the ad is dismissed or fails to show;
     * isAdAvailable reads only this field.
     */
    private var appOpenAd: AppOpenAd? = null
    private val LOG_TAG = "AppOpenAdManager"
    /**
     * Set just before show is called and cleared in the dismiss and show-failure callbacks; while
     * it is true, showAdIfAvailable returns without doing anything.
     */
    var isShowingAd = false
    /**
     * Receives show events and loadAd's load failures; updateCallBack replaces it, and every call
     * on it is null-safe.
     */
    var callBackAppOpenManager: OpenAdsShowCallBack? = null
    var currentActivity: Activity? = null

    init {
        // Registered at construction, so currentActivity is only known for activities created,
        // started or resumed after this object exists.
        app.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

    }

    /**
     * True from sending a request until either load callback runs; with isAdAvailable it turns
     * loadAd and loadAd2 into no-ops, so at most one request is in flight.
     */
    var isLoadingAd = false

    fun loadAd() {
        if (isLoadingAd || isAdAvailable()) return
        Log.d(LOG_TAG, "Send laod Request")
        isLoadingAd = true
        val request: AdRequest = AdRequest.Builder().build()
        AppOpenAd.load(App.context, AdsId.openId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                Log.d(LOG_TAG, "Ad was loaded.")
                appOpenAd = ad
                isLoadingAd = false
                // The ad is shown right away over whatever activity is current when the load
                // finishes; if there is none, showAdIfAvailable keeps the ad for later.
                showAdIfAvailable()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(LOG_TAG, loadAdError.message)
                isLoadingAd = false
                // Only loadAd reports failures to the callback; loadAd2 just logs them.
                callBackAppOpenManager?.onAdFailedToLoad()
            }
        })
    }

    /**
     * Sends the same request as loadAd, but the loaded ad is only stored, not shown, and failures
     * reach no callback.
     */
    fun loadAd2() {
        if (isLoadingAd || isAdAvailable()) return
        Log.d(LOG_TAG, "Send laod Request laodAd2")
        isLoadingAd = true
        val request: AdRequest = AdRequest.Builder().build()
        AppOpenAd.load(App.context, AdsId.openId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                Log.d(LOG_TAG, "Ad was loaded. laodAd2")
                appOpenAd = ad
                isLoadingAd = false
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d(LOG_TAG, loadAdError.message)
                isLoadingAd = false
            }
        })
    }

    fun updateCallBack(calling: OpenAdsShowCallBack?) {
        callBackAppOpenManager = calling
    }

    /**
     * Returns early when an ad is already showing or none is loaded; otherwise it attaches a new
     * FullScreenContentCallback on each call before showing.
     */
    fun showAdIfAvailable() {
        if (isShowingAd) {
            Log.d(LOG_TAG, "The app open ad is already showing.")
            return
        }
        if (!isAdAvailable()) {
            Log.d(LOG_TAG, "The app open ad is not ready yet.")
            return
        }

        appOpenAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    callBackAppOpenManager?.onAdDismissedFullScreenContent()
                    Log.d(LOG_TAG, "Ad dismissed fullscreen content.")
                    // Dropping the used ad first makes isAdAvailable false, which loadAd2 needs in
                    // order to send its request.
                    appOpenAd = null
                    isShowingAd = false
                    loadAd2()

                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    callBackAppOpenManager?.onAdFailedToShowFullScreenContent()
                    Log.d(LOG_TAG, adError.message)
                    // After a failed show the ad is dropped but nothing is reloaded, so the next
                    // ad waits for an explicit loadAd or loadAd2 call.
                    appOpenAd = null
                    isShowingAd = false
                }

                override fun onAdShowedFullScreenContent() {
                    callBackAppOpenManager?.onAdShowedFullScreenContent()
                    Log.d(LOG_TAG, "Ad showed fullscreen content.")
                }
            }
        // With no current activity the ad stays loaded and isShowingAd stays false, so a later
        // call can still show it.
        currentActivity?.let {
            isShowingAd = true
            appOpenAd?.show(it)
        }
    }

    fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityCreated: " + currentActivity)
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityStarted: " + currentActivity)
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        Log.d(LOG_TAG, "onActivityResumed: " + currentActivity)
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d(LOG_TAG, "onActivityPaused: " + appOpenAd)
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d(LOG_TAG, "onActivityStopped: " + currentActivity)

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d(LOG_TAG, "onActivitySaveInstanceState: " + currentActivity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check stops the destruction of an older activity from clearing one that has
        // since become current.
        if (currentActivity === activity) currentActivity = null
        Log.d(LOG_TAG, "onActivityDestroyed")
    }
}
