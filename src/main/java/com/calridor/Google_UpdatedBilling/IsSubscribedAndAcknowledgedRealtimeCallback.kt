/*
 * Clears and rebuilds the shared subscription caches, sets isSubscriptionCached, and reports true
 * only when some entry lists productId, is in state 1 and is acknowledged.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.Purchase
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.TAG
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedSubscriptionAcknowledgedStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedSubscriptionStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isSubscriptionCached
import kotlin.jvm.internal.Ref

internal class IsSubscribedAndAcknowledgedRealtimeCallback(
    private val callback: (Boolean) -> Unit,
    private val check: Ref.BooleanRef,
    private val productId: String
) : (List<Purchase>?) -> Unit {
    override fun invoke(list: List<Purchase>?) {
        Log.e(TAG, "SubscribedList Size" + list?.size)
        cachedSubscriptionStatusList.clear()
        cachedSubscriptionAcknowledgedStatusList.clear()
        isSubscriptionCached = true
        list?.forEach {
            // Because the guard skips once check is true, an acknowledged match is kept even if
            // later entries fail; a match in state 1 that is not acknowledged leaves it false.
            if (!check.element){
                check.element = (it.skus.contains(productId) && it.purchaseState == 1 && it.isAcknowledged)
            }

            if (it.purchaseState == 1){
                // productId itself, not the entry's sku, is what goes into the cache.
                cachedSubscriptionStatusList.add(productId)
            }
            if (it.purchaseState == 1 && it.isAcknowledged){
                cachedSubscriptionAcknowledgedStatusList.add(productId)
            }

            Log.e(TAG, "$productId==" + it.skus + " && " + it.purchaseState + "==1 && " + it.isAcknowledged)

        }
        callback(check.element)
    }
}
