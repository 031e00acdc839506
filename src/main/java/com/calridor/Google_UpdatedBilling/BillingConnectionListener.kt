/*
 * Reacts to the billing client's connection events by updating the shared flags on
 * GoogleBillingFs. On a successful setup it marks the client connected and asks GoogleBillingFs to
 * reload whichever purchase cache, in-app or subscription, is not yet filled. On a failed setup it
 * passes the response code to setOnError. On a disconnect it clears the connected flag and starts
 * a new connection with the stored context.
 */
package com.calridor.Google_UpdatedBilling

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class BillingConnectionListener(private val context: Context) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Cleared first on both the success and the failure path, since setup has finished either
        // way.
        GoogleBillingFs.isConnecting = false
        Log.d(GoogleBillingFs.TAG, "response code: ${billingResult.responseCode}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.e(GoogleBillingFs.TAG, "ConnectedBillingA")
            GoogleBillingFs.isConnected = true
            Log.e(GoogleBillingFs.TAG, "ConnectedBillingB")
            GoogleBillingFs.setConnectionStatus(true)
            Log.e(GoogleBillingFs.TAG, "ConnectedBillingC")
            // Reloads are requested only for caches whose flag is false; the cache reload
            // callbacks set these flags to true when they run.
            if (GoogleBillingFs.isInAppCached && GoogleBillingFs.isSubscriptionCached) {
                GoogleBillingFs.isConnected = true
            } else {
                if (!GoogleBillingFs.isInAppCached) {
                    GoogleBillingFs.reloadInAppCache()
                }
                if (!GoogleBillingFs.isSubscriptionCached) {
                    GoogleBillingFs.reloadSubscriptionCache()
                }
                if (GoogleBillingFs.isInAppCached && GoogleBillingFs.isInAppCached) {
                    GoogleBillingFs.isConnected = true
                }
            }
        } else {
            Log.e(GoogleBillingFs.TAG, "ErrorPoint2")
            GoogleBillingFs.setOnError(billingResult.responseCode)
        }
    }

    override fun onBillingServiceDisconnected() {
        GoogleBillingFs.isConnected = false
        Log.e(GoogleBillingFs.TAG, "Disconnected")
        GoogleBillingFs.setConnectionStatus(false)
        // Reconnects straight away with the Context kept from construction, so every disconnect
        // leads to another connection attempt.
        GoogleBillingFs.startConnection(context)
    }
}
