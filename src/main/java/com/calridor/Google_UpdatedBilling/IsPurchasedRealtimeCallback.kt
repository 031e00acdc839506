/*
 * Checks whether a purchase list holds the single given product id in state 1 and refreshes the
 * shared in-app caches as it goes. The caches are cleared and isInAppCached is set first, so a
 * null list leaves them empty. For each entry in state 1 it records productId in
 * cachedInAppStatusList, and in the acknowledged list too when isAcknowledged holds.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.Purchase
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.TAG
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.acknowledgePurchase
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.autoAcknowledgePurchase
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedInAppAcknowledgedStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.cachedInAppStatusList
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isInAppCached
import kotlin.jvm.internal.Ref

internal class IsPurchasedRealtimeCallback(
    private val callback: (Boolean) -> Unit,
    private val check: Ref.BooleanRef,
    private val productId: String
) : (List<Purchase>?) -> Unit {
    override fun invoke(list: List<Purchase>?) {
        //Clear the old cache before rebuilding it from the fresh list
        Log.e(TAG, "SubscribedList Size" + list?.size)
        cachedInAppStatusList.clear()
        cachedInAppAcknowledgedStatusList.clear()
        isInAppCached = true
        list?.forEach {
            // The guard latches check: with entries [other, target, other] it turns true at the
            // second and stays true.
            if (!check.element){
                check.element = (it.skus.contains(productId) && it.purchaseState == 1)
            }
            if (it.purchaseState == 1){
                cachedInAppStatusList.add(productId)
                //Purchased but not acknowledged yet
                //So let's auto acknowledge it
                if (!it.isAcknowledged && autoAcknowledgePurchase){
                    Log.e(TAG, "acknowledge Called5")
                    acknowledgePurchase(it, "NO_CALL_BACK")
                }
            }

            if (it.purchaseState == 1 && it.isAcknowledged){
                cachedInAppAcknowledgedStatusList.add(productId)
            }
            Log.e(TAG, "$productId==" + it.skus + " && " + it.purchaseState + "==1 && " + it.isAcknowledged)

        }
        callback(check.element)
    }
}
