/*
 * Reports whether any subscription in the list covers one of the given product ids in state 1, and
 * rebuilds the shared subscription caches by sku. Caches are cleared and isSubscriptionCached is
 * set before reading, so a null list leaves them empty and passes check through unchanged. With
 * autoAcknowledgeSubscription on, unacknowledged entries in state 1 are handed to
 * acknowledgePurchase.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.Purchase
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.TAG
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.acknowledgePurchase
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.autoAcknowledgeSubscription
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedSubscriptionAcknowledgedStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedSubscriptionStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isSubscriptionCached
import kotlin.jvm.internal.Ref

internal class IsSubscribedAnyRealtimeCallback(
    private val callback: (Boolean) -> Unit,
    private val check: Ref.BooleanRef,
    private val productId: ArrayList<String>
) : (List<Purchase>?) -> Unit {
    override fun invoke(list: List<Purchase>?) {
        //Clear the old cache before rebuilding it from the fresh list
        cachedSubscriptionStatusList.clear()
        cachedSubscriptionAcknowledgedStatusList.clear()
        isSubscriptionCached = true
        Log.e(TAG, "SubscribedList Size" + list?.size)

        list?.forEach {
            // Each sku is compared with the id list; for skus [x, y] and ids [y] the second sku
            // sets check true, and the guard keeps it.
            for (prd in it.skus) {
                if (!check.element) {
                    check.element = (productId.contains(prd) && it.purchaseState == 1)
                }
            }

            if (it.purchaseState == 1){
                it.skus.forEach { sku->
                    cachedSubscriptionStatusList.add(sku)
                }
            }

            //Subscribed but not acknowledged yet
            //So let's auto acknowledge it
            if (!it.isAcknowledged && autoAcknowledgeSubscription){
                // The state test sits inside this branch, so an unacknowledged entry in any other
                // state is never acknowledged.
                if(it.purchaseState == 1){
                    Log.e(TAG, "acknowledge Called9")
                    acknowledgePurchase(it, "NO_CALL_BACK")
                }
            }

            if (it.purchaseState == 1 && it.isAcknowledged){
                it.skus.forEach { sku-> cachedSubscriptionAcknowledgedStatusList.add(sku) }
            }

            // SkuSize is the running cache size, so it grows across entries within one call.
            Log.e(TAG, "==" + it.skus + " && " + it.purchaseState + "==1 && " + it.isAcknowledged + " SkuSize: ${cachedSubscriptionStatusList.size}")


        }
        callback(check.element)
    }
}
