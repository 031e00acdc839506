/*
 * Wraps one adaptive banner ad: loadBanner starts the Mobile Ads SDK, then, once the container's
 * queued task runs, creates an AdView, makes it the container's only child, sizes it to the
 * container width and requests an ad. The adView field is shared by all methods, so pause, resume
 * and destroy do nothing until that posted block has run.
 */
package com.calridor.Utills

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class AdaptiveBannerClass (context: Context, activity: Activity, AD_UNIT_ID_BANNER: String) {
    private var adView: AdView? = null
    private var AD_UNIT_ID_BANNER: String = AD_UNIT_ID_BANNER
     var context: Context = context
     var activity: Activity = activity

    // Ad banner Size
    private fun getAdSize(adContainer: FrameLayout): AdSize {

            // Determine the screen width (less decorations) to use for the ad width.
            val display = activity.windowManager.defaultDisplay

            // Get display metrics
            val outMetrics = DisplayMetrics()

            display.getMetrics(outMetrics)

            val density = outMetrics.density

            // Calculate the ad width, falling back to the screen width if the container is not laid out yet.
            var adWidthPixels = adContainer.width.toFloat()
            // A container not yet laid out reports width 0, so the full screen width is used
            // instead.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }

            // Converts pixels to dp for the SDK, e.g. 1080 px at density 2.75 gives 392 dp after
            // truncation.
            val adWidth = (adWidthPixels / density).toInt()


            // The SDK picks the banner height for this width and the current orientation.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        }



    fun loadBanner(adContainer: FrameLayout) {
        MobileAds.initialize(context) {}
        // Posting delays the work until the container has had a chance to be measured, so
        // getAdSize can read a real width.
        adContainer.post {
            // Create an AdView programmatically.
            adView = AdView(context)
            adView!!.setAdUnitId(AD_UNIT_ID_BANNER)
            // Clearing first keeps repeated loadBanner calls from stacking banners in the
            // container.
            adContainer.removeAllViews()
            adContainer.addView(adView)
            val adSize = getAdSize(adContainer)
            adView!!.setAdSize(adSize)
            val adRequest = AdRequest.Builder()
                .build()
            adView!!.loadAd(adRequest)
        }
    }

    fun pause(){
        if (adView != null){
            adView!!.pause()
        }
    }

    fun resume(){
        if (adView != null){
            adView!!.resume()
        }
    }

    fun destroy(){
        if (adView != null){
            adView!!.destroy()
        }
    }


}
