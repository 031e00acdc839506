// Stand-in for Play Billing 4.0's BillingClient (a billing service, not rebuilt). It answers unpaid:
// no purchases, and launchBillingFlow reports USER_CANCELED with no purchases to the
// PurchasesUpdatedListener. Products come from the data file stubs/billing-products.json (under the
// working directory). Every answer is posted on the main thread.
// Test hooks (static; they stand for what the store knows about the device's account):
//   BillingClient.recordPurchase(sku)  records a purchase of sku (type from the data file; original
//       JSON with orderId, packageName "com.calridor", productId, productIds, purchaseTime,
//       purchaseState 0, a random purchaseToken, autoRenewing, acknowledged false and the last
//       flow's obfuscated ids), delivers it with OK to every live client's PurchasesUpdatedListener,
//       and returns it; queryPurchasesAsync then lists it and acknowledgePurchase marks it acknowledged.
//   BillingClient.setResponseCode(code)  makes startConnection, launchBillingFlow and the queries
//       answer code (2 service unavailable, 3 billing unavailable; 0 restores).
//   BillingClient.reset()  forgets purchases, the response code and the clients.
// Live clients: those built since the last reset in the current Application (a client built in
// another Application, i.e. a new process, retires the older ones).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BillingClient {
    private static final SecureRandom random = new SecureRandom();
    private static final List<JSONObject> purchases = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static int responseCode = BillingResponseCode.OK;
    private static String lastAccountId;
    private static String lastProfileId;

    private final Context appContext;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        synchronized (BillingClient.class) {
            clients.removeIf(client -> client.appContext != appContext);
            clients.add(this);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static synchronized Purchase recordPurchase(String sku) {
        try {
            JSONObject product = product(sku);
            String type = product == null ? SkuType.INAPP : product.getString("type");
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                            random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)))
                    .put("packageName", "com.calridor")
                    .put("productId", sku)
                    .put("productIds", new JSONArray().put(sku))
                    .put("purchaseTime", now)
                    .put("purchaseState", 0)
                    .put("purchaseToken", new BigInteger(256, random).toString(36))
                    .put("autoRenewing", SkuType.SUBS.equals(type))
                    .put("acknowledged", false);
            if (lastAccountId != null) json.put("obfuscatedAccountId", lastAccountId);
            if (lastProfileId != null) json.put("obfuscatedProfileId", lastProfileId);
            purchases.add(new JSONObject().put("type", type).put("json", json));
            Purchase purchase = purchase(json);
            for (BillingClient client : new ArrayList<>(clients)) {
                client.main.post(() -> client.listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                        new ArrayList<>(Collections.singletonList(purchase))));
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void setResponseCode(int code) {
        responseCode = code;
    }

    public static synchronized void reset() {
        purchases.clear();
        clients.clear();
        responseCode = BillingResponseCode.OK;
        lastAccountId = null;
        lastProfileId = null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult result = result(code());
        // Always answers at once with the set code and binds to no service, unlike Play Billing,
        // which connects to the Play Store service.
        main.post(() -> stateListener.onBillingSetupFinished(result));
    }

    /**
     * The activity is ignored and no purchase screen opens, unlike Play Billing, which shows the
     * purchase flow over it. The flow's account and profile ids are only kept, for the next
     * recordPurchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = code();
        if (code != BillingResponseCode.OK) return result(code);
        synchronized (BillingClient.class) {
            lastAccountId = params.obfuscatedAccountId;
            lastProfileId = params.obfuscatedProfileId;
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        int code = code();
        List<SkuDetails> details = null;
        if (code == BillingResponseCode.OK) {
            details = new ArrayList<>();
            try {
                // Products are read from the data file on every lookup rather than fetched from
                // Google Play, so changes to the file take effect without a rebuild.
                for (String sku : params.skus) {
                    JSONObject product = product(sku);
                    if (product != null && params.skuType.equals(product.getString("type"))) details.add(new SkuDetails(product.toString()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        List<SkuDetails> answer = details;
        main.post(() -> responseListener.onSkuDetailsResponse(result(code), answer));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        int code = code();
        List<Purchase> answer = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                for (JSONObject entry : purchases) {
                    if (skuType.equals(entry.optString("type"))) answer.add(purchase(entry.optJSONObject("json")));
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(code), answer));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = code();
        if (code == BillingResponseCode.OK) {
            code = BillingResponseCode.ITEM_NOT_OWNED;
            synchronized (BillingClient.class) {
                for (JSONObject entry : purchases) {
                    JSONObject json = entry.optJSONObject("json");
                    if (params.purchaseToken.equals(json.optString("purchaseToken"))) {
                        try {
                            json.put("acknowledged", true);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        BillingResult result = result(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static synchronized int code() {
        return responseCode;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in response " + code);
    }

    private static Purchase purchase(JSONObject json) {
        try {
            String original = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes(StandardCharsets.UTF_8));
            // The signature is a Base64 SHA-256 digest of the purchase JSON, not a signature made
            // with Google Play's key as in Play Billing. A check against the app's public key
            // therefore always fails.
            return new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject product(String sku) throws JSONException {
        File file = new File(System.getProperty("user.dir"), "stubs/billing-products.json");
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        JSONArray products = new JSONArray(text);
        for (int i = 0; i < products.length(); i++) {
            if (sku.equals(products.getJSONObject(i).getString("productId"))) return products.getJSONObject(i);
        }
        return null;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
