// Stand-in for Google Play Billing (com.android.billingclient): a plain stand-in for an outside
// service that can't be had here. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

public final class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        /** Sets the purchase token (the name the app's billing code calls). */
        public Builder B(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * This builds with a null token; Play Billing's build() throws IllegalArgumentException
         * when no purchase token is set.
         */
        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken);
        }
    }
}
