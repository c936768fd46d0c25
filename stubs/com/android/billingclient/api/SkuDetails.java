// Stand-in for Google Play Billing (com.android.billingclient): a plain stand-in for an outside
// service that can't be had here. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import java.io.Serializable;
import java.util.Locale;

/**
 * Details of a product the app asks for. The price is plain: a subscription whose id names a
 * year costs 19.99 USD a year (P1Y), a week 0.99 (P1W), anything else 2.99 a month (P1M); an
 * in-app product 9.99 once. No trial, no introductory price. Serializable, so the app can keep
 * it inside the SKU details it persists.
 */
public class SkuDetails implements Serializable {
    private final String sku;
    private final String type;
    private final String period;
    private final long micros;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
        String id = sku.toLowerCase(Locale.US);
        if (!"subs".equals(type)) {
            period = "";
            micros = 9_990_000L;
        } else if (id.contains("year") || id.contains("annual")) {
            period = "P1Y";
            micros = 19_990_000L;
        } else if (id.contains("week")) {
            period = "P1W";
            micros = 990_000L;
        } else {
            period = "P1M";
            micros = 2_990_000L;
        }
    }

    public String getSku() {
        return sku;
    }

    public String n() {
        return sku;
    }

    public String r() {
        return type;
    }

    /** The formatted price, e.g. "$2.99". */
    public String e() {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    public long E() {
        return micros;
    }

    public String p() {
        // This is always USD with a dollar-formatted price, where Google Play reports the buyer's
        // own currency and a price already formatted for it.
        return "USD";
    }

    /** The title. */
    public String Q() {
        return sku;
    }

    /** The description. */
    public String v() {
        return "";
    }

    /** The subscription period (ISO 8601), empty for in-app products. */
    public String a() {
        return period;
    }

    /** The free trial period: none. */
    public String V() {
        return "";
    }

    /** The introductory price: none. */
    public String A() {
        return "";
    }

    public long w() {
        return 0L;
    }

    public int G() {
        return 0;
    }

    public String Y() {
        return "";
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + type + " " + e() + " " + period;
    }
}
