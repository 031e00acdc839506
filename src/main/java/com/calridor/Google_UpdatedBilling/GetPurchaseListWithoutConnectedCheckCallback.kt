/*
 * Handles a purchases query response from the billing client: it logs the response code, forwards
 * the purchase list to the caller's lambda when the code is OK, and otherwise stores the code in
 * the shared onError field.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.TAG
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.onError

internal class GetPurchaseListWithoutConnectedCheckCallback(private val callback: (List<Purchase>) -> Unit) :
    PurchasesResponseListener {
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        Log.e(TAG, billingResult.responseCode.toString())
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            callback(purchases)
        } else {
            Log.e(TAG, "ErrorPoint27")
            // The lambda is skipped on this path, so a failed query leaves the caller waiting and
            // only onError records what happened.
            onError = billingResult.responseCode
        }
    }
}
