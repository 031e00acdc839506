/*
 * Wraps a single Play Billing client in a process-wide object. initializeInAppClass must run
 * first: it stores the context, builds the client with the purchase listener and starts
 * connecting. Requests made through whenConnected wait in a queue until setConnectionStatus(true)
 * drains it, while cache reloads query at once. Purchase queries are wrapped in nested callback
 * objects chosen by SKU type. Outcomes reach screens as LiveData values, which observers attach to
 * through a lifecycle owner.
 */
package com.calridor.Google_UpdatedBilling

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.calridor.Utills.Constants
import kotlin.jvm.internal.Ref

/**
 * The app's one billing client: connects at start (App), keeps the purchase caches and saved
 * flags that the callbacks beside it fill, queries SKU details and purchases, launches the
 * subscription flow and hands its outcome to the screens through LiveData.
 */
object GoogleBillingFs {
    const val TAG = "GoogleBillingFs"

    var billingClient: BillingClient? = null
    var isConnected = false
    /**
     * isConnecting stops a second startConnection while one is pending; both flags are reset
     * whenever a new client is built.
     */
    var isConnecting = false
    var isInAppCached = false
    var isSubscriptionCached = false
    var isPurchasedSaved = false

    // A field, so that its getter does not clash with isSubscribedSaved() below.
    @JvmField
    var isSubscribedSaved = false
    var isSubscribedOrPurchasedSaved = false
    var autoAcknowledgePurchase = true
    var autoAcknowledgeSubscription = true
    val cachedInAppStatusList = ArrayList<String>()
    val cachedInAppAcknowledgedStatusList = ArrayList<String>()
    val cachedSubscriptionStatusList = ArrayList<String>()
    val cachedSubscriptionAcknowledgedStatusList = ArrayList<String>()

    /** The last billing response code that was not OK. */
    var onError: Int? = null

    private var context: Context? = null
    private val onErrorData = MutableLiveData<Int>()
    private val onPurchasedData = MutableLiveData<Purchase>()
    /**
     * Requests queued by whenConnected until the client reports a connection; setConnectionStatus
     * runs them in the order they were added.
     */
    private val waitingForConnection = ArrayList<() -> Unit>()

    /** New purchases go to the screens; any failed or cancelled flow goes to setOnError. */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            // Pending purchases are not posted to screens, only those already in the PURCHASED
            // state.
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { post(onPurchasedData, it) }
            // Refreshes the caches and saved flags, and acknowledges the new purchase.
            reloadSubscriptionCache()
            reloadInAppCache()
        } else {
            // Any non-OK code, or OK with a null purchase list, is stored and posted as an error.
            setOnError(billingResult.responseCode)
        }
    }

    @JvmStatic
    fun initializeInAppClass(context: Context) {
        this.context = context
        // The listener is attached at build time, so every purchase flow this client launches
        // reports to purchasesUpdatedListener.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener)
            .enablePendingPurchases().build()
        // A new client starts unconnected, with nothing cached.
        isConnected = false; isConnecting = false; isInAppCached = false; isSubscriptionCached = false
        startConnection(context)
    }

    @JvmStatic
    fun startConnection(context: Context) {
        // A no-op while connected or mid-connection, so repeated calls from whenConnected do not
        // stack up connection attempts.
        if (isConnected || isConnecting) return
        isConnecting = true
        billingClient?.startConnection(BillingConnectionListener(context))
    }

    /** On connection, runs the requests that were waiting for it. */
    @JvmStatic
    fun setConnectionStatus(connected: Boolean) {
        Log.e(TAG, "connected: $connected")
        if (connected) {
            // Copies and then clears the queue before running it, so a request that queues itself
            // again does not change the list being iterated.
            val waiting = ArrayList(waitingForConnection)
            waitingForConnection.clear()
            waiting.forEach { it() }
        }
    }

    private fun whenConnected(request: () -> Unit) {
        if (isConnected) {
            request()
        } else {
            waitingForConnection.add(request)
            // Queuing also starts a connection when a context is stored; before
            // initializeInAppClass the request only waits.
            context?.let { startConnection(it) }
        }
    }

    private fun queryPurchases(type: String, checkConnected: Boolean, callback: (List<Purchase>) -> Unit) {
        val typed = if (type == SkuType.INAPP) GetInAppPurchaseListCallback(callback)
        else GetSubscriptionPurchaseListCallback(callback)
        // checkConnected chooses between waiting for the connection and querying at once; the two
        // paths wrap the typed callback in different outer callbacks.
        if (checkConnected) {
            whenConnected { billingClient?.queryPurchasesAsync(type, GetPurchaseListCallback(typed)) }
        } else {
            // With no client built, the null check skips the query and the callback never runs.
            billingClient?.queryPurchasesAsync(type, GetPurchaseListWithoutConnectedCheckCallback(typed))
        }
    }

    @JvmStatic
    fun reloadInAppCache() = queryPurchases(SkuType.INAPP, false) {
        InAppCacheReloadCallback(it.toMutableList())
        // Example: three returned purchases with one PURCHASED give true, and an empty list gives
        // false; the private callback's own action is empty here.
        IsPurchasedAnyPrivateCallback {}.invoke(it.any { p -> p.purchaseState == Purchase.PurchaseState.PURCHASED })
    }

    @JvmStatic
    fun reloadSubscriptionCache() = queryPurchases(SkuType.SUBS, false) {
        SubscriptionCacheReloadCallback(it.toMutableList())
        IsSubscribedAnyPrivateCallback {}.invoke(it.any { p -> p.purchaseState == Purchase.PurchaseState.PURCHASED })
    }

    /** callBack "NO_CALL_BACK": the result is only logged. */
    @JvmStatic
    fun acknowledgePurchase(purchase: Purchase, callBack: String) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient?.acknowledgePurchase(params) {
            // Only failures are kept in onError; unlike setOnError, they are not posted to
            // observers and selectedPlan is left unchanged.
            Log.e(TAG, "acknowledge $callBack: ${it.responseCode}")
            if (it.responseCode != BillingResponseCode.OK) onError = it.responseCode
        }
    }

    /** Subscription SKU details: a null code with the list, or the failing code. */
    @JvmStatic
    fun getSubscriptionsSkuDetails(skus: ArrayList<String>, callback: (Int?, MutableList<SkuDetails>?) -> Unit) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(SkuType.SUBS).build()
        whenConnected {
            billingClient?.querySkuDetailsAsync(params) { billingResult, list ->
                if (billingResult.responseCode == BillingResponseCode.OK) callback(null, list)
                else callback(billingResult.responseCode, null)
            }
        }
    }

    @JvmStatic
    fun getSubscriptionsSkuDetails(
        skus: ArrayList<String>, forceReload: Boolean, owner: LifecycleOwner,
        observer: Observer<MutableList<SkuDetails>>
    ) {
        // Each call makes a fresh LiveData bound to the owner, so the result reaches only this
        // observer and stops once the owner is destroyed.
        val result = MutableLiveData<MutableList<SkuDetails>>()
        result.observe(owner, observer)
        // A successful reply with a null list posts nothing; any failure goes to the shared error
        // LiveData instead of this observer.
        getSubscriptionsSkuDetails(skus) { code, list ->
            if (code == null) list?.let { post(result, it) } else setOnError(code)
        }
    }

    @JvmStatic
    fun isSubscribedOrPurchased(
        subscriptions: ArrayList<String>, products: ArrayList<String>, owner: LifecycleOwner,
        observer: Observer<Boolean>
    ) {
        val result = MutableLiveData<Boolean>()
        result.observe(owner, observer)
        // Chained: the in-app query starts only after the subscription answer arrives, and the
        // combined result is posted once, true when either callback reports true.
        queryPurchases(SkuType.SUBS, true, IsSubscribedAnyRealtimeCallback(IsSubscribedAnyPrivateCallback { subscribed ->
            queryPurchases(SkuType.INAPP, true, IsPurchasedAnyRealtimeCallback(IsPurchasedAnyPrivateCallback { purchased ->
                post(result, subscribed || purchased)
            }, Ref.BooleanRef(), products))
        }, Ref.BooleanRef(), subscriptions))
    }

    /** Whether any of the in-app products is purchased. */
    @JvmStatic
    fun isPurchasedAny(products: ArrayList<String>, owner: LifecycleOwner, observer: Observer<Boolean>) {
        val result = MutableLiveData<Boolean>()
        result.observe(owner, observer)
        queryPurchases(SkuType.INAPP, true, IsPurchasedAnyRealtimeCallback(IsPurchasedAnyPrivateCallback {
            post(result, it)
        }, Ref.BooleanRef(), products))
    }

    @JvmStatic
    fun subscribeWithCustomParams(activity: Activity, productId: String, obfuscatedProfileId: String, obfuscatedAccountId: String) {
        // Fetches details for this one product and hands them, with the activity, ids and SUBS
        // type, to SubscribeOrPurchaseCallback; results of any flow this client launches come back
        // through purchasesUpdatedListener.
        getSubscriptionsSkuDetails(arrayListOf(productId), SubscribeOrPurchaseCallback(
            Ref.ObjectRef(), productId, true, obfuscatedProfileId, obfuscatedAccountId, activity, SkuType.SUBS
        ))
    }

    @JvmStatic
    fun isSubscribedSaved(): Boolean = isSubscribedSaved

    /** Stores the code and reports it. A failed flow is over, so Continue may start a new one. */
    @JvmStatic
    fun setOnError(code: Int) {
        Log.e(TAG, "error $code: ${getErrorMessage(code)}")
        onError = code
        Constants.selectedPlan = ""
        post(onErrorData, code)
    }

    @JvmStatic
    fun getOnErrorValue(): Int? = onError

    @JvmStatic
    fun setOnErrorObserver(owner: LifecycleOwner, observer: Observer<Int>) = observeNew(onErrorData, owner, observer)

    @JvmStatic
    fun setOnPurchasedObserver(owner: LifecycleOwner, observer: Observer<Purchase>) =
        observeNew(onPurchasedData, owner, observer)

    /** The last purchase made in this run, or null. */
    @JvmStatic
    fun getOnPurchasedValue(): Purchase? = onPurchasedData.value

    @JvmStatic
    fun getPriceValueFromMicros(micros: Long): Double = micros / 1_000_000.0

    @JvmStatic
    fun getErrorMessage(code: Int?): String = when (code) {
        BillingResponseCode.OK -> "OK"
        BillingResponseCode.USER_CANCELED -> "User canceled"
        BillingResponseCode.SERVICE_UNAVAILABLE -> "Service unavailable"
        BillingResponseCode.BILLING_UNAVAILABLE -> "Billing unavailable"
        BillingResponseCode.ITEM_ALREADY_OWNED -> "Item already owned"
        BillingResponseCode.ITEM_NOT_OWNED -> "Item not owned"
        else -> "Billing error $code"
    }

    private fun <T> post(data: MutableLiveData<T>, value: T) {
        // Sets the value at once on the main thread, so observers see it immediately. Other
        // threads must use postValue, which delivers later on the main thread and keeps only the
        // last value if several arrive first.
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else data.postValue(value)
    }

    /** Observes only values set after this call, so a screen does not get an old purchase or error again. */
    private fun <T> observeNew(data: MutableLiveData<T>, owner: LifecycleOwner, observer: Observer<T>) {
        val old = data.value
        // first is true only when a value already exists; with null there is nothing to replay, so
        // the first delivery is passed on.
        var first = old != null
        data.observe(owner) {
            // Only the first delivery can be dropped, and only if it is the very same object as
            // the old value; every later call clears first and passes through.
            if (!(first && it === old)) observer.onChanged(it)
            first = false
        }
    }
}
