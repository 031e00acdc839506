/*
 * Passes each subscription purchase list it is given straight through to the lambda supplied at
 * construction.
 */
package com.calridor.Google_UpdatedBilling

import com.android.billingclient.api.Purchase

internal class GetSubscriptionPurchaseListCallback(private val callback: (List<Purchase>) -> Unit) :
    (List<Purchase>) -> Unit {
    override fun invoke(purchases: List<Purchase>) {
        callback(purchases)

    }


}
