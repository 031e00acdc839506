/*
 * Rebuilds the subscription caches on GoogleBillingFs from a purchase list, in the same way as the
 * in-app reload. Unlike that reload, every product id of every purchase enters the status list
 * whatever its purchase state. Only items that are both purchased and acknowledged enter the
 * acknowledged list, and unacknowledged purchased items are acknowledged when
 * autoAcknowledgeSubscription is on.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.Purchase

object SubscriptionCacheReloadCallback : (MutableList<Purchase>?) -> Unit {
    override fun invoke(purchases: MutableList<Purchase>?) {
        Log.e(GoogleBillingFs.TAG, "SubscribedList Size${purchases?.size}")
        // Clearing first makes each call a full replacement. A null list leaves both lists empty
        // but still marks the cache as loaded.
        GoogleBillingFs.cachedSubscriptionStatusList.clear()
        GoogleBillingFs.cachedSubscriptionAcknowledgedStatusList.clear()
        GoogleBillingFs.isSubscriptionCached = true


        purchases?.forEach {
            Log.e(GoogleBillingFs.TAG,
                "${it.skus.toString()}==${it.skus} && ${it.purchaseState}==1 && ${it.isAcknowledged}"
            )

            // There is no state check here, so pending purchases also count as entries in the
            // subscription status list.
            it.skus.forEach { productId ->
                GoogleBillingFs.cachedSubscriptionStatusList.add(productId)
            }

            if (!it.isAcknowledged) {
                if (GoogleBillingFs.autoAcknowledgeSubscription && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    Log.e(GoogleBillingFs.TAG, "acknowledge Called12")
                    GoogleBillingFs.acknowledgePurchase(it, "NO_CALL_BACK")
                }
            }
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED && it.isAcknowledged) {
                it.skus.forEach { productId ->
                    GoogleBillingFs.cachedSubscriptionAcknowledgedStatusList.add(productId)
                }
            }
            Log.e(GoogleBillingFs.TAG, "SkuSize ${GoogleBillingFs.cachedSubscriptionStatusList.size}")

        }
    }
}
