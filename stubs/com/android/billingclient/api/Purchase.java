// Stand-in for Google Play Billing (com.android.billingclient): a plain stand-in for an outside
// service that can't be had here. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from its JSON: productId (or productIds), orderId, packageName, purchaseToken,
 * purchaseTime, purchaseState (as given, default PURCHASED = 1), developerPayload, autoRenewing,
 * acknowledged, under the names compat/BillingManager.java calls (Z(), B(), ...).
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        // This defaults to false, and acknowledgePurchase sets it later; Play Billing's Purchase
        // reads acknowledged from the JSON with a default of true.
        this.acknowledged = json.optBoolean("acknowledged", false);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) products.add(ids.optString(i));
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public int getPurchaseState() {
        // This returns the JSON value as it is; Play Billing gives PENDING (2) for a JSON state of
        // 4 and PURCHASED (1) for any other value.
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    /** The first product id. */
    public String Z() {
        List<String> products = getProducts();
        return products.isEmpty() ? null : products.get(0);
    }

    public String B() {
        return getOrderId();
    }

    public String n() {
        return getPackageName();
    }

    public String e() {
        return getPurchaseToken();
    }

    public int E() {
        return getPurchaseState();
    }

    public String p() {
        return json.optString("developerPayload");
    }

    public String a() {
        return originalJson;
    }

    public String V() {
        return signature;
    }

    public boolean v() {
        return isAutoRenewing();
    }

    public boolean Q() {
        return isAcknowledged();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
