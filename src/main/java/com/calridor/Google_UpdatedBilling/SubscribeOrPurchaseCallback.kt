package com.calridor.Google_UpdatedBilling

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import kotlin.jvm.internal.Ref

internal class SubscribeOrPurchaseCallback(
    private val skuDetails: Ref.ObjectRef<SkuDetails>,
    private val productId: String,
    private val sendCustomParams: Boolean,
    private val obfuscatedProfileId: String,
    private val obfuscatedAccountId: String,
    private val activity: Activity,
    private val type: String
) : (Int?, MutableList<SkuDetails>?) -> Unit {
    override fun invoke(code: Int?, skuDetailsList: MutableList<SkuDetails>?) {
        // A null code stands for a successful query; any non-null code is an error code and skips
        // the launch.
        if (code == null) {
            // If several entries share productId, the last one wins. With no match the ref keeps
            // what it already held, so the launch is skipped only if that was null.
            skuDetailsList?.forEach { details ->
                if (details.sku == productId) {
                    skuDetails.element = details
                }
            }
            if (skuDetails.element != null) {
                val purchaseParamsResult: BillingFlowParams = if (sendCustomParams) {
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails.element!!)
                        .setObfuscatedProfileId(obfuscatedProfileId)
                        .setObfuscatedAccountId(obfuscatedAccountId).build()
                } else BillingFlowParams.newBuilder().setSkuDetails(skuDetails.element!!).build()
                // This is null when billingClient is null, and null also fails the OK check below.
                val responseCode =
                    GoogleBillingFs.billingClient?.launchBillingFlow(
                        activity,
                        purchaseParamsResult
                    )?.responseCode
                // Clearing the cached flag makes the next successful setup in
                // BillingConnectionListener reload that cache.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    if (type == BillingClient.SkuType.SUBS) {
                        GoogleBillingFs.isSubscriptionCached = false
                    }
                    if (type == BillingClient.SkuType.INAPP) {
                        GoogleBillingFs.isInAppCached = false
                    }
                    Log.e(GoogleBillingFs.TAG, "ErrorPoint22")
                    GoogleBillingFs.setOnError(responseCode!!)
                }
            }
        } else {
            Log.e(GoogleBillingFs.TAG, "ErrorPoint23")
            GoogleBillingFs.setOnError(code)
        }
    }
}
