/*
 * Stores a subscription result in a shared field, refreshes the combined flag, forwards the
 * result, then logs it.
 */
package com.calridor.Google_UpdatedBilling

import android.util.Log
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.TAG
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isPurchasedSaved
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isSubscribedOrPurchasedSaved
import com.calridor.Google_UpdatedBilling.GoogleBillingFs.isSubscribedSaved

internal class IsSubscribedAnyPrivateCallback(private val callback: (Boolean) -> Unit) :
    (Boolean) -> Unit {
    override fun invoke(isSubscribed: Boolean) {
        isSubscribedSaved = isSubscribed
        // Uses the purchase flag as last saved, so the combined value is only as fresh as that
        // earlier write.
        isSubscribedOrPurchasedSaved = isSubscribedSaved || isPurchasedSaved
        callback(isSubscribed)
        Log.e(TAG, "Not Cached Any Result $isSubscribed")
    }

}
