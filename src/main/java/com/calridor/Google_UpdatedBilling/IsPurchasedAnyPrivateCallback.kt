/*
 * Saves an in-app purchase result into a shared field, recomputes the combined
 * subscribed-or-purchased flag from it and the saved subscription flag, then forwards the result.
 */
package com.calridor.Google_UpdatedBilling

import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isPurchasedSaved
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isSubscribedOrPurchasedSaved
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isSubscribedSaved

internal class IsPurchasedAnyPrivateCallback(private val callback: (Boolean) -> Unit) :
    (Boolean) -> Unit {
    override fun invoke(isPurchased: Boolean) {
        isPurchasedSaved = isPurchased
        isSubscribedOrPurchasedSaved = isSubscribedSaved || isPurchasedSaved
        callback(isPurchased)
    }

}
