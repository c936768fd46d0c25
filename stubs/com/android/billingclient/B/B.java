// Stand-in for Google Play Billing's payload helper (com.android.billingclient.B.B, as
// compat/BillingManager.java calls it): a plain stand-in for an outside service that can't be had here.
package com.android.billingclient.B;

import android.text.TextUtils;
import com.android.billingclient.api.Purchase;
import java.util.List;

public final class B {
    private B() {
    }

    /** The developer payload the purchases carry, else the payload the flow was launched with. */
    public static String B(List<Purchase> purchases, String payload) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (!TextUtils.isEmpty(purchase.p())) return purchase.p();
            }
        }
        return payload;
    }
}
