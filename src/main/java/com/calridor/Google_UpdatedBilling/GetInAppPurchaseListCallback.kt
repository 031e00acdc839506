/*
 * Forwards each purchase list it receives, unchanged, to the lambda given at construction.
 */
package com.calridor.Google_UpdatedBilling

import com.android.billingclient.api.Purchase

internal class GetInAppPurchaseListCallback(private val callback: (List<Purchase>) -> Unit) :
    (List<Purchase>) -> Unit {
    override fun invoke(purchases: List<Purchase>) {
        callback(purchases)
    }

}
