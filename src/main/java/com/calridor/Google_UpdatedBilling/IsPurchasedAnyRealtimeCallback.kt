/*
 * Decides whether any purchase in the list covers one of the given product ids in state 1,
 * rebuilding the shared in-app caches by sku. Each entry in state 1 adds its skus to
 * cachedInAppStatusList, and to cachedInAppAcknowledgedStatusList when acknowledged. When
 * autoAcknowledgePurchase is on, unacknowledged entries in state 1 are sent to acknowledgePurchase
 * with NO_CALL_BACK.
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

internal class IsPurchasedAnyRealtimeCallback(
    private val callback: (Boolean) -> Unit,
    private val check: Ref.BooleanRef,
    private val productId: ArrayList<String>
) : (List<Purchase>?) -> Unit {
    override fun invoke(list: List<Purchase>?) {
        //Clear the old cache before rebuilding it from the fresh list
        cachedInAppStatusList.clear()
        cachedInAppAcknowledgedStatusList.clear()
        isInAppCached = true
        Log.e(TAG, "SubscribedList Size" + list?.size)

        // A null list skips the loop, so the caches stay empty and the lambda receives check
        // unchanged.
        list?.forEach {
            // Every sku is tested, so a purchase with skus [a, b] matches when productId holds
            // only b; the guard keeps the first true result.
            for (prd in it.skus) {
                if (!check.element) {
                    check.element =
                        productId.contains(prd) && it.purchaseState == 1
                }
            }

            if (it.purchaseState == 1){
                it.skus.forEach { sku-> cachedInAppStatusList.add(sku) }

                //Purchased but not acknowledged yet
                //So let's auto acknowledge it
                if (!it.isAcknowledged && autoAcknowledgePurchase){
                    Log.e(TAG, "acknowledge Called10")
                    acknowledgePurchase(it, "NO_CALL_BACK")
                }
            }

            if (it.purchaseState == 1 && it.isAcknowledged){
                it.skus.forEach { sku-> cachedInAppAcknowledgedStatusList.add(sku) }
            }

            Log.e(TAG, "${it.skus.toString()}==" + it.skus + " && " + it.purchaseState + "==1 && " + it.isAcknowledged)

        }
        // The lambda runs once per invocation, after every entry has been processed.
        callback(check.element)
    }
}
