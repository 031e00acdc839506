// Stand-in for Play Billing 4.0's SkuDetails, parsed from a product's JSON (productId, type,
// price_amount_micros, price_currency_code, freeTrialPeriod, title), as in stubs/billing-products.json.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        originalJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
        if (json.optString("productId").isEmpty()) throw new IllegalArgumentException("SKU cannot be empty.");
    }

    public String getSku() {
        return json.optString("productId");
    }

    /**
     * Package-private in this stub, while the real SkuDetails.getType is public, so app code
     * cannot call it here.
     */
    String getType() {
        return json.optString("type");
    }

    public long getPriceAmountMicros() {
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
