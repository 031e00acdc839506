/*
 * Keeps the ad unit ID strings in one object. Only the app-open, interstitial, rewarded and banner
 * IDs are readable from outside, all through @JvmStatic members, so Java callers can reach them as
 * static methods.
 */
package com.calridor.Utills

object AdsId {
    private var openAdTest = "ca-app-pub-3940256099942544/3419835294"
    private var interstitialTest = "ca-app-pub-3940256099942544/1033173712"
    private var rewardedTest = "ca-app-pub-3940256099942544/5224354917"
    private var bannerTest = "ca-app-pub-3940256099942544/6300978111"

    private var interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    private var openAppAdId = "YOUR_APP_OPEN_AD_UNIT_ID"
    /**
     * The setter is private, so only code inside this object can change the rewarded ID.
     */
    @JvmStatic
    var rewardedAdId = "YOUR_REWARDED_AD_UNIT_ID"
        private set
    private var bannerId = "YOUR_BANNER_AD_UNIT_ID"

    @JvmStatic
    val openId: String

        get() {
            return openAppAdId
        }

    @JvmStatic
    val interstitialId: String

        get() {
        return interstitialAdId
    }

    @JvmStatic
    val bannerID: String

        get() {
            return bannerId
        }

}
