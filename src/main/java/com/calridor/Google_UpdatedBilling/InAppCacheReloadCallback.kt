/*
 * Rebuilds the in-app purchase caches on GoogleBillingFs from a list of purchases. The product ids
 * of each purchased item go into the status list, and those already acknowledged also go into the
 * acknowledged list. Unacknowledged purchased items are acknowledged when autoAcknowledgePurchase
 * is on.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.Purchase

object InAppCacheReloadCallback : (MutableList<Purchase>?) -> Unit {
    override fun invoke(purchases: MutableList<Purchase>?) {
        Log.e(GoogleBillingFs.TAG, "PurchasedList Size${purchases?.size}")
        // Both lists are cleared before filling, so each call replaces the previous cache. A null
        // list leaves them empty but still marks the cache as loaded.
        GoogleBillingFs.cachedInAppStatusList.clear()
        GoogleBillingFs.cachedInAppAcknowledgedStatusList.clear()
        GoogleBillingFs.isInAppCached = true
        purchases?.forEach {
            Log.e(GoogleBillingFs.TAG, "${it.skus.toString()}==${it.skus} && ${it.purchaseState}==1 && ${it.isAcknowledged}")

            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                it.skus.forEach { productId ->
                    GoogleBillingFs.cachedInAppStatusList.add(productId)
                }
                if (!it.isAcknowledged) {
                    if (GoogleBillingFs.autoAcknowledgePurchase) {
                        Log.e(GoogleBillingFs.TAG, "acknowledge Called13")
                        GoogleBillingFs.acknowledgePurchase(it, "NO_CALL_BACK")
                    }
                }
            }
            // Reads isAcknowledged as this Purchase reported it, so an item acknowledged just
            // above lands in the acknowledged list only on a later reload.
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED && it.isAcknowledged) {

                it.skus.forEach { productId ->
                    GoogleBillingFs.cachedInAppAcknowledgedStatusList.add(productId)
                }
            }
        }
    }
}
