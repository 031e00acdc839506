/*
 * Checks a purchase list for one product that is in purchase state 1 and acknowledged, rebuilding
 * the shared in-app status caches along the way. Both cache lists are cleared and isInAppCached is
 * set before the list is read, so a null list leaves the caches empty but marked cached. The
 * result is latched in the shared check holder and passed to the caller's lambda.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.Purchase
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.TAG
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedInAppAcknowledgedStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedInAppStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isInAppCached
import kotlin.jvm.internal.Ref

internal class IsPurchasedAndAcknowledgedRealtimeCallback(
    private val callback: (Boolean) -> Unit,
    private val check: Ref.BooleanRef,
    private val productId: String
) : (List<Purchase>?) -> Unit {
    override fun invoke(list: List<Purchase>?) {
        Log.e(TAG, "SubscribedList Size" + list?.size)
        cachedInAppStatusList.clear()
        cachedInAppAcknowledgedStatusList.clear()
        isInAppCached = true
        list?.forEach {
            // Once a match sets check true, this guard stops later entries from resetting it.
            if (!check.element){
                check.element = (it.skus.contains(productId) && it.purchaseState == 1 && it.isAcknowledged)
            }

            if (it.purchaseState == 1){
                cachedInAppStatusList.add(productId)
            }

            if (it.purchaseState == Purchase.PurchaseState.PURCHASED && it.isAcknowledged) {
                cachedInAppAcknowledgedStatusList.add(productId)
            }
            Log.e(TAG, "$productId==" + it.skus + " && " + it.purchaseState + "==1 && " + it.isAcknowledged)

        }
        callback(check.element)
    }
}
