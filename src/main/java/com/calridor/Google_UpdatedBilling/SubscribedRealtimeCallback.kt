/*
 * Rebuilds the subscription caches from a fresh purchase list and reports to the caller whether
 * any purchase contains the given product id. The answer builds up in a BooleanRef shared with the
 * caller and stays true once set. Unacknowledged purchased items are acknowledged when
 * autoAcknowledgeSubscription is on.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.Purchase
import kotlin.jvm.internal.Ref

internal class SubscribedRealtimeCallback(
    private val callback: (Boolean) -> Unit,
    private val check: Ref.BooleanRef,
    private val productId: String
) : (MutableList<Purchase>?) -> Unit {
    override fun invoke(purchases: MutableList<Purchase>?) {
        Log.e(GoogleBillingFs.TAG, "SubscribedList Size${purchases!!.size}")
        GoogleBillingFs.cachedSubscriptionStatusList.clear()
        GoogleBillingFs.cachedSubscriptionAcknowledgedStatusList.clear()
        GoogleBillingFs.isSubscriptionCached = true

        for (purchase in purchases!!){
            // Once check is true it is not evaluated again, so a later purchase without productId
            // cannot reset it. If check starts out true, the result is true whatever the list
            // holds.
            if (!check.element){
                check.element = (purchase.skus.contains(productId))
            }
            GoogleBillingFs.cachedSubscriptionStatusList.add(productId)
            if (!purchase.isAcknowledged){
                if (GoogleBillingFs.autoAcknowledgeSubscription && purchase.purchaseState == Purchase.PurchaseState.PURCHASED ){
                    Log.e(GoogleBillingFs.TAG,"acknowledge Called3")
                    GoogleBillingFs.acknowledgePurchase(purchase,"NO_CALL_BACK")
                }
            }
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged) {
                GoogleBillingFs.cachedSubscriptionAcknowledgedStatusList.add(productId)
            }
            Log.e(GoogleBillingFs.TAG,"$productId==${purchase.skus} && ${purchase.purchaseState}==1 && ${purchase.isAcknowledged}skuSize${GoogleBillingFs.cachedSubscriptionStatusList.size}")
        }
        Log.e(GoogleBillingFs.TAG, "skuDetails ${GoogleBillingFs.cachedSubscriptionStatusList.toString()}")

        // Runs after the caches are rebuilt, so the callback sees the fresh lists. With an empty
        // list it reports the starting value of check.
        callback.invoke(check.element)
    }
}
