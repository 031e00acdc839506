/*
 * Holds at most one loaded interstitial ad in mInterstitialAd and shares it across the app as a
 * singleton. loadAdAndShow requests an ad only when the slot is empty, optionally showing it once
 * loaded; assignCallBack then attaches handlers that empty the slot when the ad is dismissed or
 * fails to show, so the next load fetches a fresh one. Listeners are single global slots, so
 * assigning adLoaded or adDismissed replaces any earlier one.
 */
package com.calridor.Utills

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import kotlin.jvm.JvmStatic

object InterstitialAdClass {
    @JvmStatic
    var adDismissed: AdDismissed? = null
    /**
     * Steps 1, 2, 3, then back to 1 on each dismissal; nothing in this object reads it.
     */
    var counter = 1

    interface AdLoaded {
        fun onLoaded()
    }

    fun interface AdDismissed {
        fun adDismissed()
    }

    const val TAG = "InterstitialAd"
    var adLoaded: AdLoaded? = null
    @JvmStatic
    fun initialize(context: Context) {
        // Initialize the Mobile Ads SDK.

        MobileAds.initialize(context) {}
    }

    private var mInterstitialAd: InterstitialAd? = null

    @JvmStatic
    fun showAd(activity: Activity):Boolean {
        // Returns true once show is requested; the slot is emptied later by the dismissal or
        // failure handler, not here.
        if (mInterstitialAd != null) {
            Log.d(TAG, "Ad Showed")
            mInterstitialAd?.show(activity)
            return true;
        } else {
            Log.d(TAG, "The interstitial wasn't loaded yet.")
            return false;
        }
    }

    @JvmStatic
    fun loadAdAndShow(activity: Activity, context: Context, showAd: Boolean) {
        // Request a new ad if one isn't already loaded.
        if (mInterstitialAd == null) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(context, CommonClass.INTERSTITIAL_AD_ID_1, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    // The handler is attached before showing, so a dismissal is caught even when
                    // the ad appears right away.
                    assignCallBack()
                    adLoaded?.onLoaded();
                    if (showAd) showAd(activity)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(TAG, "Error: " + loadAdError.message)
                    // On failure, neither adLoaded nor adDismissed is notified.
                    mInterstitialAd = null
                }
            })
        } else {
            // An ad already held is shown without a new request; with showAd false, the call does
            // nothing.
            if (showAd) showAd(activity)
        }
    }

    @JvmStatic
    fun assignCallBack() {
        if (mInterstitialAd!=null) {
            mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Example: counter 3 wraps to 1, while 1 becomes 2.
                    if (counter < 3) {
                        counter++
                    } else {
                        counter = 1
                    }
                    mInterstitialAd = null
                    adDismissed?.adDismissed();
                    Log.d(TAG, "Ad was dismissed.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                }

                // An ad that cannot be shown is dropped as a dismissed one is, so callers go on.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                    adDismissed?.adDismissed()
                    Log.d(TAG, "Ad failed to show: " + adError.message)
                }
            })
        }
    }
}
