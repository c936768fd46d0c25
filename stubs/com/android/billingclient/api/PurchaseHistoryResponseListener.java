// Stand-in for Google Play Billing (com.android.billingclient): a plain stand-in for an outside
// service that can't be had here. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
