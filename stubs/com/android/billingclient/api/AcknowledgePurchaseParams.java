// Stand-in for Google Play Billing (com.android.billingclient): a plain stand-in for an outside
// service that can't be had here. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** setPurchaseToken under the name compat/BillingManager.java calls. */
        public Builder B(String purchaseToken) {
            return setPurchaseToken(purchaseToken);
        }

        /**
         * This builds with a null token; Play Billing's build() throws IllegalArgumentException
         * when no purchase token is set.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
