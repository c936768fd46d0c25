// Stand-in for Google Play Billing (com.android.billingclient): a plain stand-in for an outside
// service that can't be had here. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A past purchase, read from the same JSON as Purchase; named as compat/BillingManager.java calls. */
public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /** The product id. */
    public String B() {
        return json.optString("productId");
    }

    /** The purchase token. */
    public String Z() {
        return json.optString("purchaseToken");
    }

    /** The developer payload. */
    public String r() {
        return json.optString("developerPayload");
    }

    public String e() {
        return originalJson;
    }

    public String E() {
        return signature;
    }
}
