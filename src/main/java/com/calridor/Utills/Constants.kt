/*
 * Holds global keys, billing product ids and mutable app-wide flags for ads, billing errors and
 * premium status, read and written as shared state.
 */
package com.calridor.Utills

import java.util.ArrayList

object Constants {
    const val SAVE_HASE_REQ = "SAVE_HASE_REQ"
    const val SAVE_TOKEN = "SAVE_TOKEN"


    /**
     * Subscription product ids offered for purchase.
     */
    var subscriptionList:ArrayList<String> = arrayListOf(
        "com.plagiarismchecker.basicv1",
        "com.plagiarismchecker.standard1",
        "com.plagiarismchecker.prov1",
        "com.plagiarismchecker.enterprisev1",

        )
    var inApp_id: String = "ads_free_version"
    /**
     * Built from inApp_id once at initialization, so a later change to inApp_id does not update
     * this list.
     */
    var productKeyList: ArrayList<String> = arrayListOf(inApp_id)
    @JvmStatic
    var checkFlag :Boolean = true
    @JvmStatic
    var billErrorFlag: Boolean = false
    @JvmStatic
    var premiumUser : Boolean = false
    @JvmStatic
    var isAnyAdsShowing = false

    @JvmStatic
    var codeOfError = 0
    @JvmStatic
    var lockFlag = false
    @JvmStatic
    var showOpenAdsOrNot = true
    @JvmStatic
    var selectedPlan = ""
}
