// Stand-in for Google Play Billing (com.android.billingclient): a plain stand-in for an outside
// service that can't be had here. It answers unpaid; see BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The Play billing connection, unpaid: setup succeeds (isReady true after it), there are no
 * purchases and no history, SKU details come for every id asked for (see SkuDetails), and a
 * purchase flow ends as if the user cancelled (onPurchasesUpdated with 1 and null); the setup
 * and purchase results are posted to the main thread. Calls before setup answer -1 (service
 * disconnected).
 *
 * Only a test's own call makes it report a purchase: setNextPurchase (the next purchase flow
 * reports it) or deliverPurchase (reported at once to every connected client). A reported
 * purchase is then owned (queryPurchases, history, acknowledge, consume) until reset().
 */
public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_NOT_OWNED = 8;

    private static final Set<BillingClient> connected = Collections.newSetFromMap(new WeakHashMap<>());
    private static final List<Owned> owned = new ArrayList<>();
    private static final List<Owned> history = new ArrayList<>();
    private static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here; Play Billing's builder keeps it, and its build() throws
        // IllegalArgumentException when the context is null.
        return new Builder();
    }

    /** Test hook: the next launchBillingFlow reports this purchase (of the launched SKU's type). */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test hook: reports this purchase ("subs" or "inapp") at once to every connected client. */
    public static void deliverPurchase(String type, Purchase purchase) {
        List<BillingClient> clients;
        synchronized (BillingClient.class) {
            own(type, purchase);
            clients = new ArrayList<>(connected);
        }
        for (BillingClient client : clients) {
            client.listener.onPurchasesUpdated(new BillingResult(OK, ""), Collections.singletonList(purchase));
        }
    }

    /** Test hook: back to unpaid, with no purchase owned, in history or waiting. */
    public static synchronized void reset() {
        owned.clear();
        history.clear();
        nextPurchase = null;
    }

    private static void own(String type, Purchase purchase) {
        owned.add(new Owned(type, purchase));
        history.add(new Owned(type, purchase));
    }

    private static Purchase findOwned(String token) {
        for (Owned o : owned) {
            if (o.purchase.getPurchaseToken().equals(token)) return o.purchase;
        }
        return null;
    }

    public boolean isReady() {
        return ready;
    }

    /** Like Play's, the setup result comes later, posted to the main thread. */
    public void startConnection(BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            synchronized (BillingClient.class) {
                connected.add(this);
            }
            listener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        synchronized (BillingClient.class) {
            connected.remove(this);
        }
    }

    /**
     * The activity is ignored and no purchase screen is shown, where Play Billing opens its
     * purchase UI over the activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(SERVICE_DISCONNECTED, "Service disconnected.");
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = nextPurchase;
            nextPurchase = null;
            if (purchase != null) own(params.skuDetails.r(), purchase);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (purchase != null) {
                listener.onPurchasesUpdated(new BillingResult(OK, ""), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled."), null);
            }
        });
        return new BillingResult(OK, "");
    }

    /**
     * Unlike Play Billing, which answers -1 when the client is not ready and calls back later,
     * this has no isReady check and calls the listener at once on the calling thread.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean found;
        synchronized (BillingClient.class) {
            Purchase purchase = findOwned(params.purchaseToken);
            found = purchase != null;
            owned.removeIf(o -> o.purchase == purchase);
        }
        listener.onConsumeResponse(found ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned."), params.purchaseToken);
    }

    /**
     * Like consumeAsync, this skips the isReady check and answers at once on the calling thread.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result;
        synchronized (BillingClient.class) {
            Purchase purchase = findOwned(params.purchaseToken);
            if (purchase != null) purchase.acknowledged = true;
            result = purchase != null ? new BillingResult(OK, "") : new BillingResult(ITEM_NOT_OWNED, "Item not owned.");
        }
        listener.onAcknowledgePurchaseResponse(result);
    }

    /**
     * This answers at once on the calling thread; Play Billing calls back later, on the main
     * thread.
     */
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        if (!ready) {
            listener.onPurchaseHistoryResponse(new BillingResult(SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Owned o : history) {
                if (!o.type.equals(type)) continue;
                try {
                    records.add(new PurchaseHistoryRecord(o.purchase.a(), o.purchase.V()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        listener.onPurchaseHistoryResponse(new BillingResult(OK, ""), records);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        if (!ready) return new Purchase.PurchasesResult(new BillingResult(SERVICE_DISCONNECTED, "Service disconnected."), null);
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Owned o : owned) {
                if (o.type.equals(type)) list.add(o.purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(OK, ""), list);
    }

    /**
     * This answers at once on the calling thread; Play Billing calls back later, on the main
     * thread.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(new BillingResult(SERVICE_DISCONNECTED, "Service disconnected."), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        listener.onSkuDetailsResponse(new BillingResult(OK, ""), details);
    }

    private static final class Owned {
        final String type;
        final Purchase purchase;

        Owned(String type, Purchase purchase) {
            this.type = type;
            this.purchase = purchase;
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            // Ignored here; Play Billing's build() throws IllegalArgumentException when pending
            // purchases are not enabled or no listener is set.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
