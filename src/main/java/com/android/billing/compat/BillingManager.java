/*
 * Wraps a Play Billing client for a fixed set of subscription and one-time product IDs held in
 * static lists, and adds on-disk purchase caches, expiry reports and discount reminders on top.
 * initialize builds the client and connects; each successful setup reloads subscription purchase
 * history into the caches, and queries, purchase flows and SKU lookups go through connectThen,
 * which runs work at once only when the client is ready. Purchase results arrive through an inner
 * listener that checks each signature against the static public key, acknowledges and caches
 * verified purchases, and hands them to a one-shot listener. Counting active subscriptions also
 * compares each one's remaining days with the notice threshold and, for ones that will not renew,
 * offers the next product of a discount group as a notification or an alert dialog. The static key
 * and SKU setters must run before the constructor, which throws otherwise.
 */
package com.android.billing.compat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.billing.compat.base.PurchaseCache;
import com.android.billing.compat.base.PurchaseData;
import com.android.billing.compat.base.PurchaseInfo;
import com.android.billing.compat.bean.BillingError;
import com.android.billing.compat.bean.ExpiryRecord;
import com.android.billing.compat.bean.PurchaseItem;
import com.android.billing.compat.bean.SkuDetailsItem;
import com.android.billing.compat.internal.BillingService;
import com.android.billing.compat.notice.KeepAliveReceiver;
import com.android.billing.compat.notice.NoticeActivity;
import com.android.billing.compat.notice.NoticeConfig;
import com.android.billing.compat.notice.NoticePreferences;
import com.android.billing.compat.notice.mode.DiscountProduct;
import com.android.billing.compat.notice.mode.RecordDiscountCount;
import com.android.billing.compat.util.BillingInfoCache;
import com.android.billing.compat.util.SignatureVerifier;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.billinghttp.bean.BillingInfo;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public class BillingManager {
    private static final String TAG = "B";
    /**
     * Stays -1 until a count runs. It is static, so all instances share it, and it goes back to -1
     * whenever the subscription query yields null.
     */
    private static int purchaseCount = -1;
    /**
     * Static list rebuilt by countActivePurchases with the known, non-expired subscription
     * purchases; checkExpiryReminders and the query listener both read it.
     */
    private static List<PurchaseItem> purchases;
    /**
     * Matches the first run of digits in a period string, so "P12M" yields "12"; used only by
     * periodToMillis.
     */
    private Pattern priceNumberPattern;
    /**
     * Static SKU configuration. Every filter in the class keeps only items whose product ID is in
     * one of these two lists.
     */
    private static List<String> subsSkus = new ArrayList<>();
    private static List<String> inAppSkus = new ArrayList<>();

    private String packageName;
    private BillingManager.PurchaseQueryListener purchaseQueryListener;
    private BillingManager.ReportListener reportListener;
    private BillingManager.DiscountListener discountListener;
    /**
     * Maps a discount group key to its products. The lists are sorted in place whenever a discount
     * is chosen or listed.
     */
    private static HashMap<String, List<DiscountProduct>> discountProducts = new HashMap<>();

    private BillingClient billingClient;
    private static String publicKey;
    private static boolean debugLogging;
    private static EventLogger logger;
    private static int notificationIcon;
    /**
     * Purchases whose signature passed in the latest successful update; cleared at the start of
     * each one.
     */
    private final List<Purchase> verifiedPurchases;
    /**
     * Disk-backed caches keyed by product ID, each in its own file named by the suffix passed at
     * initialize.
     */
    private PurchaseCache inAppCache;
    private PurchaseCache subsCache;
    private PurchaseCache productsCache;
    /**
     * Holds the subscription snapshot that reportExpiringSubscriptions compares the next query
     * against, then replaces.
     */
    private PurchaseCache subsReportCache;
    private BillingManager.SkuDetailsListener skuDetailsListener;
    private BillingManager.PurchaseStateListener purchaseStateListener;
    private BillingManager.PurchasesListener purchasesListener;
    private BillingManager.PurchaseResultListener purchaseResultListener;
    private BillingManager.PaymentResultListener paymentListener;
    private BillingManager.PendingPurchaseListener pendingListener;
    /**
     * Registered on the client at build time. The inner class also carries the developer payload
     * from launch to result.
     */
    private PurchasesUpdatedListener purchaseUpdateListener;
    /**
     * One-shot listener for the current purchase flow, cleared after every purchase update.
     * Separate from purchaseResultListener, which only receives results of purchases started from
     * a discount alert.
     */
    private PurchaseResultListener purchaseListener;
    /**
     * In-memory product details by ID, filled from SKU queries or, when empty, from the preference
     * store.
     */
    private HashMap<String, SkuDetailsItem> skuDetailsCache;
    private NotificationManager notificationManager;
    private Context context;
    private BillingManager.BillingCallback billingCallback;

    /**
     * While false, neither queryPurchases nor the update listener consume one-time purchases.
     */
    private boolean autoAcknowledge = false;

    /**
     * Needs the static configuration first: throws when the public key is empty or both SKU lists
     * are empty. The client is not built here, so initialize must be called before any query or
     * purchase.
     */
    public BillingManager() {
        this.verifiedPurchases = new ArrayList<>();
        this.purchaseUpdateListener = new BillingManager.PurchasesUpdateListener();
        this.skuDetailsCache = new HashMap<>();
        this.context = null;
        this.billingCallback = null;
        this.priceNumberPattern = Pattern.compile("(\\d*\\d)");
        if (TextUtils.isEmpty(BillingManager.publicKey)) {
            throw new RuntimeException("BASE_64_ENCODED_PUBLIC_KEY is null,must initial");
        } else if (BillingManager.inAppSkus.size() == 0 && BillingManager.subsSkus.size() == 0) {
            throw new RuntimeException("inAppSKU or subsSKU is null,must initial");
        }
    }

    /**
     * Keeps the given list itself, so later changes to it are seen by every filter and by the
     * constructor check.
     */
    public static void setSubsSkus(List<String> subsSkus) {
        BillingManager.subsSkus = subsSkus;
    }

    public static void setEventLogger(EventLogger eventLogger) {
        logger = eventLogger;
    }

    /**
     * Drops the event silently when no logger has been set.
     */
    public static void logEvent(String tag, String... values) {
        if (logger != null) {
            logger.logEvent(tag, values);
        }

    }

    /**
     * Same as initializeChecked with the error UI allowed.
     */
    public void initialize(Context context) {
        this.initializeChecked(context, true);
    }

    /**
     * Creates the four caches first, since the purchase listener and queries write to them. Only
     * when Play Services reports 0 is the client built and connected; otherwise error UI may be
     * shown, onInitFailed gets the availability code if a payment listener is set, and
     * billingClient stays null so later calls return early.
     */
    public void initializeChecked(Context context, boolean showError) {
        this.context = context;
        this.packageName = context.getPackageName();
        NoticeConfig.INSTANCE.getLastTimeMillis();
        this.inAppCache = new PurchaseCache(context, ".InAPP.cache");
        this.subsCache = new PurchaseCache(context, ".subscriptions.cache");
        this.productsCache = new PurchaseCache(context, ".products.cache");
        this.subsReportCache = new PurchaseCache(context, ".subs_report.cache");
        int result = this.checkPlayServices(context);
        if (result == 0) {
            // Pending purchases are enabled, and all purchase results go to
            // purchaseUpdateListener, the inner class that verifies signatures.
            billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this.purchaseUpdateListener).build();
            // With a null runnable, the outcome of setup is seen only through paymentListener.
            this.connectThen((Runnable) null);
        } else {
            if (showError) {
                // When a service answers the billing bind action in the package named by
                // resources, the Play Services error dialog is used; it needs an Activity, so
                // other contexts get no UI on this branch.
                if (this.isPlayStoreBound(context)) {
                    if (context instanceof Activity) {
                        // Cancelling the dialog reaches paymentListener as error code 1.
                        GooglePlayServicesUtil.showErrorDialogFragment(result, (Activity) context, null, 0, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (BillingManager.this.paymentListener != null) {
                                    BillingManager.this.paymentListener.onError(new BillingError(1, "User pressed back or canceled a dialog"));
                                }

                            }
                        });
                    }
                } else if (context instanceof Activity) {
                    (new AlertDialog.Builder(context)).setTitle((CharSequence) null).setMessage(R.string.gp_service_unavailable_tip).setPositiveButton(R.string.widget_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The OK button opens the store page of the package named in
                            // resources, with no particular store app chosen.
                            String packageName = context.getString(R.string.gp_packet_name);
                            BillingManager.this.openMarket(context, packageName, "");
                        }
                    }).show();
                } else {
                    // A context that is not an Activity cannot host a dialog, so a short toast is
                    // shown instead.
                    Toast.makeText(context, R.string.gp_service_unavailable_tip, 0).show();
                }
            }

            if (this.paymentListener != null) {
                this.paymentListener.onInitFailed(result);
            }
        }

    }

    /**
     * Returns true only when the client was already ready, in which case the runnable has already
     * run on the caller's thread. Otherwise it starts a connection and returns false; the runnable
     * then runs once setup finishes, whether setup succeeded or not, but not on disconnect.
     * Returns false with no action when the client was never built.
     */
    public boolean connectThen(final Runnable runnable) {
        if (billingClient == null) {
            return false;
        } else {
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == 0) {
                            // On every successful setup, subscription purchase history is reloaded
                            // into the caches before the success callback fires.
                            fetchSkuDetails("subs");
                            BillingService.clearState();
                            if (BillingManager.this.paymentListener != null) {
                                BillingManager.this.paymentListener.onSuccess();
                            }
                        } else if (BillingManager.this.paymentListener != null) {
                            BillingManager.this.paymentListener.onError(BillingManager.this.toResultBean(responseCode));
                        }

                        // Runs after a failed setup as well, so deferred work cannot assume the
                        // client is ready.
                        if (runnable != null) {
                            runnable.run();
                        }

                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        if (BillingManager.this.paymentListener != null) {
                            BillingManager.this.paymentListener.onError(new BillingError(-1, "Play Store service is not connected now - potentially transient state"));
                        }

                    }
                });
                return false;
            } else {
                if (runnable != null) {
                    runnable.run();
                }

                return true;
            }
        }
    }

    /**
     * Counts active subscriptions and reports the count and list through purchaseQueryListener,
     * connecting first when needed. The count comes from countActivePurchases and is -1 when the
     * underlying query returns null.
     */
    public void refreshPurchases() {
        if (billingClient == null) {
            if (purchaseQueryListener != null) {
                purchaseQueryListener.onQueryError(new BillingError(-1, "Play Store service is not connected now - potentially transient state"));
            }
        } else if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == 0) {
                        // Setup has just succeeded, so the query inside finds the client ready and
                        // returns data instead of starting another connection.
                        purchaseCount = BillingManager.this.countActivePurchases();
                        if (purchaseQueryListener != null) {
                            purchaseQueryListener.onPurchasesLoaded(purchaseCount, purchases);
                        }
                    } else if (purchaseQueryListener != null) {
                        purchaseQueryListener.onQueryError(BillingManager.this.toResultBean(responseCode));
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    if (purchaseQueryListener != null) {
                        purchaseQueryListener.onQueryError(new BillingError(-1, "Play Store service is not connected now - potentially transient state"));
                    }

                }
            });
        } else {
            purchaseCount = this.countActivePurchases();
            if (this.purchaseQueryListener != null) {
                this.purchaseQueryListener.onPurchasesLoaded(purchaseCount, purchases);
            }
        }

    }

    public void querySubscriptions() {
        this.querySkuDetails("subs");
    }

    /**
     * Deferred through runWhenConnected, so it runs after setup when the client is not ready yet;
     * the null check inside covers a client dropped by destroy in between. Types other than
     * "inapp" and "subs" send an empty SKU list.
     */
    private void querySkuDetails(final String type) {
        this.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (BillingManager.this.billingClient == null) {
                    if (BillingManager.this.skuDetailsListener != null) {
                        BillingManager.this.skuDetailsListener.onNotConnected();
                    }

                } else {
                    List<String> skuList = new ArrayList();
                    if (type.equals("inapp")) {
                        skuList.addAll(BillingManager.inAppSkus);
                    } else if (type.equals("subs")) {
                        skuList.addAll(BillingManager.subsSkus);
                    }

                    SkuDetailsParams.Builder subSkuDetailsParams = SkuDetailsParams.newBuilder();
                    subSkuDetailsParams.setSkusList(skuList).setType(type);
                    // The listener is captured now, so a later setSkuDetailsListener does not
                    // affect this response.
                    BillingManager.this.billingClient.querySkuDetailsAsync(subSkuDetailsParams.build(), new BillingManager.SkuDetailsCallback(BillingManager.this.skuDetailsListener, type));
                }

            }
        });
    }

    public void launchSubscription(Activity activity, String productId, PurchaseResultListener listener, String devPayload) {
        this.launchPurchaseBySku(activity, productId, devPayload, "subs", listener);
    }

    @Deprecated
    private void launchPurchaseBySku(Activity activity, String productId, String devPayload, String type, PurchaseResultListener listener) {
        SkuDetailsItem details = this.findSkuDetails(productId);
        SkuDetails skuDetail = null;
        if (details != null) {
            skuDetail = details.getSkuDetails();
        }

        this.launchPurchaseFlow(activity, skuDetail, listener, devPayload);
    }

    /**
     * Needs the client ready at call time: connectThen(null) returns false while a connection is
     * still being set up, and the listener then gets onCancelled instead of a flow, so callers
     * must retry after connecting. The listener is kept until the next purchase update clears it.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, PurchaseResultListener listener, String devPayload) {
        if (this.billingClient != null && this.connectThen((Runnable) null) && skuDetails != null) {
            this.purchaseListener = listener;
            BillingFlowParams purchaseFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            // The payload rides on the update listener and is handed back with the result.
            if (this.purchaseUpdateListener instanceof BillingManager.PurchasesUpdateListener) {
                ((BillingManager.PurchasesUpdateListener) this.purchaseUpdateListener).payload = devPayload;
            }

            this.billingClient.launchBillingFlow(activity, purchaseFlowParams);
        } else if (listener != null) {
            listener.onCancelled();
        }

    }

    /**
     * Fire-and-forget: ConsumeCallback ignores the result, and nothing happens before initialize
     * has built the client.
     */
    public void consumePurchase(String token) {
        if (this.billingClient == null) {
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().B(token).build();
        this.billingClient.consumeAsync(consumeParams, new BillingManager.ConsumeCallback());
    }

    /**
     * Loads purchase history records for the given type. On success, when any record matches a
     * configured SKU, that type's cache is cleared and rebuilt from the matches; with no match the
     * old cache stays. The state listener gets both the configured subset and all records, and all
     * records are persisted as not new.
     */
    public void fetchSkuDetails(final String type) {
        if (this.billingClient == null) {
            return;
        }
        billingClient.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                int responseCode = billingResult.getResponseCode();
                BillingError error = BillingManager.this.toResultBean(responseCode);

                if (responseCode == 0) {
                    // Filtered before clearing, so a history with no configured product leaves the
                    // existing cache intact.
                    List<PurchaseHistoryRecord> filteredPurchases = BillingManager.this.filterPurchaseRecords(purchasesList);
                    if (filteredPurchases.size() > 0) {
                        if (type.equals("subs")) {
                            BillingManager.this.subsCache.clear();
                            BillingManager.this.cacheSubscriptionRecords(filteredPurchases);
                        } else {
                            BillingManager.this.inAppCache.clear();
                            BillingManager.this.cacheInAppRecords(filteredPurchases);
                        }
                    }

                    List<PurchaseItem> allPurchases = BillingManager.this.toRecordItems(purchasesList);
                    if (BillingManager.this.purchaseStateListener != null) {
                        BillingManager.this.purchaseStateListener.onPurchaseStateChanged(type, BillingManager.this.filterKnownPurchases(allPurchases), allPurchases);
                    }

                    // false marks these as history, unlike the true passed for fresh purchase
                    // updates.
                    BillingManager.this.persistPurchases(allPurchases, false);
                } else if (BillingManager.this.purchaseStateListener != null) {
                    BillingManager.this.purchaseStateListener.onError(error);
                }

            }
        });
    }

    /**
     * Keeps purchases whose Z() is in either SKU list. The inner do/while skips non-matching
     * items, and the outer loop ends only when the iterator runs dry.
     */
    private List<Purchase> filterPurchases(List<Purchase> purchasesList) {
        List<Purchase> filteredPurchases = new ArrayList();
        Iterator iterator = purchasesList.iterator();

        while (true) {
            Purchase purchase;
            do {
                if (!iterator.hasNext()) {
                    return filteredPurchases;
                }

                purchase = (Purchase) iterator.next();
            } while (!BillingManager.subsSkus.contains(purchase.Z()) && !BillingManager.inAppSkus.contains(purchase.Z()));

            filteredPurchases.add(purchase);
        }
    }

    /**
     * Same filter for history records, keyed on B(); null or empty input gives an empty list.
     */
    private List<PurchaseHistoryRecord> filterPurchaseRecords(List<PurchaseHistoryRecord> purchaseList) {
        List<PurchaseHistoryRecord> filteredPurchases = new ArrayList();
        if (purchaseList != null && !purchaseList.isEmpty()) {
            Iterator iterator = purchaseList.iterator();

            while (true) {
                PurchaseHistoryRecord purchase;
                do {
                    if (!iterator.hasNext()) {
                        return filteredPurchases;
                    }

                    purchase = (PurchaseHistoryRecord) iterator.next();
                } while (!BillingManager.subsSkus.contains(purchase.B()) && !BillingManager.inAppSkus.contains(purchase.B()));

                filteredPurchases.add(purchase);
            }
        } else {
            return filteredPurchases;
        }
    }

    /**
     * Synchronous. Returns null when the client is not ready, after starting a connection.
     */
    public List<PurchaseItem> getSubscriptionPurchases() {
        return this.queryPurchases("subs");
    }

    /**
     * When the client is not ready this only starts a connection and returns null, so a call made
     * before setup finishes yields nothing. On success every purchase goes through
     * acknowledgePurchase, the list is cut to configured SKUs and reported, and product IDs cached
     * earlier but absent now are reported as missing.
     */
    private List<PurchaseItem> queryPurchases(String type) {
        if (billingClient == null) {
            if (purchasesListener != null) {
                purchasesListener.onNotConnected();
            }

            return null;
        } else {
            if (!billingClient.isReady()) {
                this.connectThen((Runnable) null);
            } else {
                // The client's queryPurchases call returns its result directly, so all of this
                // runs on the caller's thread.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(type);
                if (purchasesResult != null) {
                    if (purchasesResult.getResponseCode() != 0) {
                        if (purchasesListener != null) {
                            purchasesListener.onError(this.toResultBean(purchasesResult.getResponseCode()));
                        }
                    } else {
                        List<Purchase> list = purchasesResult.getPurchasesList();
                        if (list != null && !list.isEmpty()) {
                            for (int p = 0; p < list.size(); ++p) {
                                Purchase purchase = (Purchase) list.get(p);
                                if (purchase != null) {
                                    // acknowledgePurchase returns early itself for purchases that
                                    // need no acknowledgment.
                                    this.acknowledgePurchase(purchase);
                                }
                            }
                        }

                        List<PurchaseItem> purchases = this.filterKnownPurchases(this.toPurchaseItems(list));
                        if (this.autoAcknowledge && list != null) {
                            for (Purchase purchase : list) {
                                if (type.equals("inapp")) {
                                    this.consumePurchase(purchase.e());
                                }
                            }
                        }

                        if (this.purchasesListener != null) {
                            this.purchasesListener.onPurchasesLoaded(type, purchases);
                        }

                        List skus;
                        if (type.equals("subs")) {
                            // Subscription branch: productsCache is rebuilt from the current
                            // purchases, then their renewal times are recomputed from stored
                            // details.
                            this.cacheInAppPurchases(this.filterPurchases(list));
                            this.refreshCachedProducts();
                            // Cached product IDs minus the ones still returned are the missing
                            // ones. Example: the cache holds A and B, the query returns A, so
                            // onMissingSubscriptions gets [B].
                            skus = this.subsCache.getProductIds();
                            Iterator iterator = purchases.iterator();

                            while (iterator.hasNext()) {
                                PurchaseItem rec = (PurchaseItem) iterator.next();
                                skus.remove(rec.getProductId());
                            }

                            if (skus.size() > 0 && this.reportListener != null) {
                                this.reportListener.onMissingSubscriptions(skus);
                            }

                            // Runs after the missing check and before returning, on the already
                            // filtered list.
                            this.reportExpiringSubscriptions(purchases);
                        } else {
                            // Same difference against the in-app cache, reported through
                            // onMissingInApp.
                            skus = this.inAppCache.getProductIds();
                            Iterator iterator = purchases.iterator();

                            while (iterator.hasNext()) {
                                PurchaseItem rec = (PurchaseItem) iterator.next();
                                skus.remove(rec.getProductId());
                            }

                            if (skus.size() > 0 && this.reportListener != null) {
                                this.reportListener.onMissingInApp(skus);
                            }
                        }

                        return purchases;
                    }
                }
            }

            // Reached when the client is not ready, the result is null, or the response code is
            // not 0.
            return null;
        }
    }

    /**
     * Acts only when E() is 1 and Q() is false; otherwise returns at once. The response is only
     * logged, so on failure the purchase stays as it was and a later query calls this again.
     */
    private void acknowledgePurchase(Purchase purchase) {
        logDebug("check acknowledge purchase");
        if (purchase.E() != 1) return;
        if (purchase.Q()) return;
        logDebug("start acknowledge purchase:" + purchase.B() );
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().B(purchase.e()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                logDebug("acknowledge purchase result: " + billingResult.getResponseCode() + " message: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Compares the snapshot saved by the previous call with the current purchases. Each saved
     * product absent now, and with stored details, gets state -2 if purchase time plus one period
     * has passed, else -1; products without details are skipped. Example: saved 40 days ago with a
     * 30-day period gives a positive difference, so -2. The snapshot is then replaced, so a
     * product is reported only on the first query after it disappears.
     */
    private void reportExpiringSubscriptions(List<PurchaseItem> purchases) {
        Collection<PurchaseInfo> subList = this.subsReportCache.getPurchaseMap().values();
        List<String> freshPurchases = new ArrayList();
        Iterator iterator = purchases.iterator();

        PurchaseItem freshPurchase;
        while (iterator.hasNext()) {
            freshPurchase = (PurchaseItem) iterator.next();
            freshPurchases.add(freshPurchase.getProductId());
        }

        List<ExpiryRecord> expiringRecordList = new ArrayList();
        iterator = subList.iterator();

        while (iterator.hasNext()) {
            PurchaseInfo freshRecord = (PurchaseInfo) iterator.next();
            PurchaseData record = freshRecord.purchaseData;
            String productId = record.productId;
            if (!freshPurchases.contains(productId)) {
                long purchasedTime = record.purchaseTime.getTime();
                SkuDetailsItem detail = this.findSkuDetails(record.productId);
                if (detail != null) {
                    ExpiryRecord expiryRecord = new ExpiryRecord();
                    long period = this.periodToMillis(detail.getSubscriptionPeriod());
                    long exp = System.currentTimeMillis() - (purchasedTime + period);
                    expiryRecord.setProductId(productId);
                    if (exp >= 0L) {
                        expiryRecord.setState(-2);
                    } else {
                        expiryRecord.setState(-1);
                    }

                    expiringRecordList.add(expiryRecord);
                }
            }
        }

        // onExpiring is called even when the list is empty.
        if (this.reportListener != null) {
            this.reportListener.onExpiring(expiringRecordList);
        }

        // Must come after the comparison above, which reads this cache.
        this.subsReportCache.clear();
        iterator = purchases.iterator();

        while (iterator.hasNext()) {
            freshPurchase = (PurchaseItem) iterator.next();
            if (subsSkus.contains(freshPurchase.getProductId())) {
                this.subsReportCache.put(freshPurchase.getProductId(), freshPurchase.getOriginalJson(), freshPurchase.getSignature());
            }
        }

    }

    /**
     * Replaces productsCache with the purchases in subsSkus. An empty input leaves the cache
     * untouched, and entries outside subsSkus are not stored.
     */
    private void cacheInAppPurchases(List<Purchase> purchasesList) {
        if (purchasesList.size() != 0) {
            this.productsCache.clear();
            Iterator iterator = purchasesList.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                if (BillingManager.subsSkus.contains(purchase.Z())) {
                    this.productsCache.put(purchase.Z(), purchase.a(), purchase.V());
                }
            }

        }
    }

    /**
     * Adds history records in subsSkus to subsCache; the caller clears the cache first.
     */
    private void cacheSubscriptionRecords(List<PurchaseHistoryRecord> purchaseList) {
        Iterator iterator = purchaseList.iterator();

        while (iterator.hasNext()) {
            PurchaseHistoryRecord purchase = (PurchaseHistoryRecord) iterator.next();
            if (BillingManager.subsSkus.contains(purchase.B())) {
                this.subsCache.put(purchase.B(), purchase.e(), purchase.E());
            }
        }

    }

    /**
     * Adds history records in inAppSkus to inAppCache; the caller clears the cache first.
     */
    private void cacheInAppRecords(List<PurchaseHistoryRecord> purchaseList) {
        Iterator iterator = purchaseList.iterator();

        while (iterator.hasNext()) {
            PurchaseHistoryRecord purchase = (PurchaseHistoryRecord) iterator.next();
            if (BillingManager.inAppSkus.contains(purchase.B())) {
                this.inAppCache.put(purchase.B(), purchase.e(), purchase.E());
            }
        }

    }

    /**
     * Skipped while packageName is empty or null, which is the case before initialize.
     */
    private void persistPurchases(List<PurchaseItem> records, boolean isNew) {
        String packageName = this.packageName;
        if (!TextUtils.isEmpty(packageName)) {
            BillingInfoCache.validatePurchases(packageName, records, isNew);
        }
    }

    /**
     * Builds the static purchases list from the subscription query, leaving out entries
     * BillingInfoCache marks expired; returns -1 when the query gives null. A purchase whose
     * fetched info has payment state 1 but no cached copy triggers onPending; saving the info
     * right after keeps it from firing again. Expiry reminders are checked last.
     */
    public int countActivePurchases() {
        List<PurchaseItem> purchaseList = this.getSubscriptionPurchases();
        if (purchaseList == null) {
            return -1;
        } else {
            // Replaces the shared list before the loop, so an empty query result also empties it.
            purchases = new ArrayList();

            for (int i = 0; i < purchaseList.size(); ++i) {
                PurchaseItem purchase = (PurchaseItem) purchaseList.get(i);
                String productId = purchase.getProductId();
                if (!TextUtils.isEmpty(productId)) {
                    BillingInfo info = BillingInfoCache.getBillingInfo(productId);
                    // Added and then removed when expired, which leaves expired entries out just
                    // as skipping would.
                    purchases.add(purchase);
                    if (info != null && info.isExpired()) {
                        purchases.remove(purchase);
                    }

                    BillingInfo cacheInfo = BillingInfoCache.getCachedBillingInfo(productId);
                    if (cacheInfo == null && info != null && info.getPaymentState() == 1) {
                        if (this.pendingListener != null) {
                            SkuDetailsItem skuDetails = this.findSkuDetails(productId);
                            this.pendingListener.onPending(purchase, skuDetails);
                        }

                        BillingInfoCache.saveBillingInfo(productId, info);
                    }
                }
            }

            this.checkExpiryReminders();
            return purchases != null ? purchases.size() : -1;
        }
    }

    /**
     * Keeps items whose product ID is in either SKU list; null in gives null out.
     */
    private List<PurchaseItem> filterKnownPurchases(List<PurchaseItem> purchases) {
        if (purchases == null) {
            return null;
        } else {
            List<PurchaseItem> filteredPurchases = new ArrayList();
            Iterator iterator = purchases.iterator();

            while (true) {
                PurchaseItem purchase;
                do {
                    if (!iterator.hasNext()) {
                        return filteredPurchases;
                    }

                    purchase = (PurchaseItem) iterator.next();
                } while (!BillingManager.subsSkus.contains(purchase.getProductId()) && !BillingManager.inAppSkus.contains(purchase.getProductId()));

                filteredPurchases.add(purchase);
            }
        }
    }

    /**
     * Besides filtering, each kept detail is put into skuDetailsCache and, once the loop ends,
     * written to preferences, so later lookups find it.
     */
    private List<SkuDetailsItem> filterKnownSkuDetails(List<SkuDetailsItem> details) {
        if (details == null) {
            return null;
        } else {
            List<SkuDetailsItem> filteredDetails = new ArrayList();
            Iterator iterator = details.iterator();

            while (true) {
                SkuDetailsItem detail;
                do {
                    if (!iterator.hasNext()) {
                        this.saveSkuDetails(filteredDetails);
                        return filteredDetails;
                    }

                    detail = (SkuDetailsItem) iterator.next();
                } while (!BillingManager.subsSkus.contains(detail.getProductId()) && !BillingManager.inAppSkus.contains(detail.getProductId()));

                filteredDetails.add(detail);
                this.skuDetailsCache.put(detail.getProductId(), detail);
            }
        }
    }

    private void runWhenConnected(Runnable runnable) {
        this.connectThen(runnable);
    }

    /**
     * A product listed in both lists counts as "inapp"; one in neither gives null, which callers
     * treat as unknown.
     */
    private String getSkuType(String sku) {
        if (BillingManager.inAppSkus.contains(sku)) {
            return "inapp";
        } else {
            return BillingManager.subsSkus.contains(sku) ? "subs" : null;
        }
    }

    /**
     * 0 means available, matching the check in initializeChecked; -1 when no instance is returned.
     */
    private int checkPlayServices(Context context) {
        GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        return instance != null ? instance.isGooglePlayServicesAvailable(context) : -1;
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    /**
     * Clears the flow, query and state listeners, but reportListener, discountListener and
     * pendingListener stay set.
     */
    public void removeListeners() {
        this.purchaseListener = null;
        this.purchaseResultListener = null;
        this.skuDetailsListener = null;
        this.paymentListener = null;
        this.purchasesListener = null;
        this.purchaseStateListener = null;
        this.purchaseQueryListener = null;
    }

    /**
     * Keeps the application context in place of an Activity, so the manager no longer refers to
     * the Activity. The connection is ended and the client dropped only when it was ready; a
     * client still connecting is kept.
     */
    public void destroy() {
        if (this.context instanceof Activity) {
            this.context = this.context.getApplicationContext();
        }

        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }

    }

    /**
     * Uses error-level logging, and only while debugLogging is on.
     */
    private void logDebug(String message) {
        if (BillingManager.debugLogging) {
            Log.e(TAG, message);
        }

    }

    /**
     * True when some service answers the billing bind action inside the package named by
     * resources.
     */
    private boolean isPlayStoreBound(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(context.getString(R.string.gp_billing_bind));
        intent.setPackage(context.getString(R.string.gp_packet_name));
        List<ResolveInfo> infoList = pm.queryIntentServices(intent, 0);
        return infoList != null && infoList.size() > 0;
    }

    /**
     * Opens the store page for packageName, limited to the app pkg when that is not empty. An
     * empty packageName does nothing, and any failure to start the activity is printed, not
     * thrown.
     */
    public void openMarket(Context context, String packageName, String pkg) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            if (!TextUtils.isEmpty(pkg)) {
                it.setPackage(pkg);
            }

            it.addFlags(268435456);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a response code into an error with a fixed message. Codes outside -2 to 8 become -100
     * with the code in the message, so 12 gives "Unknown(12)".
     */
    private BillingError toResultBean(int responseCode) {
        BillingError bean;
        switch(responseCode) {
            case -2:
                bean = new BillingError(-2, "Requested feature is not supported by Play Store on the current device");
                break;
            case -1:
                bean = new BillingError(-1, "Play Store service is not connected now - potentially transient state");
                break;
            case 0:
                bean = new BillingError(0, "Success");
                break;
            case 1:
                bean = new BillingError(1, "User pressed back or canceled a dialog");
                break;
            case 2:
                bean = new BillingError(2, "Network connection is down");
                break;
            case 3:
                bean = new BillingError(3, "Billing API version is not supported for the type requested");
                break;
            case 4:
                bean = new BillingError(4, "Requested product is not available for purchase");
                break;
            case 5:
                bean = new BillingError(5, "Invalid arguments provided to the API");
                break;
            case 6:
                bean = new BillingError(6, "Fatal error during the API action");
                break;
            case 7:
                bean = new BillingError(7, "Failure to purchase since item is already owned");
                break;
            case 8:
                bean = new BillingError(8, "Failure to consume since item is not owned");
                break;
            default:
                bean = new BillingError(-100, "Unknown(" + responseCode + ")");
        }

        return bean;
    }

    /**
     * Copies the client purchase into the library's own item; null in gives null out.
     */
    private PurchaseItem toPurchaseItem(Purchase purchase) {
        if (purchase == null) {
            return null;
        } else {
            PurchaseItem item = new PurchaseItem();
            item.setAutoRenewing(purchase.v());
            item.setOrderId(purchase.B());
            item.setPackageName(purchase.n());
            item.setProductId(purchase.Z());
            item.setPurchaseTime(purchase.getPurchaseTime());
            item.setPurchaseToken(purchase.e());
            item.setPurchaseState(purchase.E());
            item.setDeveloperPayload(purchase.p());
            item.setOriginalJson(purchase.a());
            item.setSignature(purchase.V());
            return item;
        }
    }

    /**
     * History records fill fewer fields: auto-renew, order ID, package name and purchase state are
     * left at their defaults.
     */
    private PurchaseItem toPurchaseRecordItem(PurchaseHistoryRecord purchase) {
        if (purchase == null) {
            return null;
        } else {
            PurchaseItem item = new PurchaseItem();
            item.setProductId(purchase.B());
            item.setPurchaseTime(purchase.getPurchaseTime());
            item.setPurchaseToken(purchase.Z());
            item.setDeveloperPayload(purchase.r());
            item.setOriginalJson(purchase.e());
            item.setSignature(purchase.E());
            return item;
        }
    }

    /**
     * A null entry in the input becomes a null entry in the result.
     */
    private List<PurchaseItem> toPurchaseItems(List<Purchase> purchaseList) {
        if (purchaseList == null) {
            return null;
        } else {
            List<PurchaseItem> items = new ArrayList();
            Iterator iterator = purchaseList.iterator();

            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                items.add(this.toPurchaseItem(purchase));
            }

            return items;
        }
    }

    private List<PurchaseItem> toRecordItems(List<PurchaseHistoryRecord> purchaseList) {
        if (purchaseList == null) {
            return null;
        } else {
            List<PurchaseItem> items = new ArrayList();
            Iterator iterator = purchaseList.iterator();

            while (iterator.hasNext()) {
                PurchaseHistoryRecord purchase = (PurchaseHistoryRecord) iterator.next();
                items.add(this.toPurchaseRecordItem(purchase));
            }

            return items;
        }
    }

    /**
     * Keeps the raw SkuDetails too, which launchPurchaseBySku later passes to the purchase flow.
     */
    private SkuDetailsItem toSkuDetailsItem(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return null;
        } else {
            SkuDetailsItem item = new SkuDetailsItem();
            item.setSkuDetails(skuDetails);
            item.setDescription(skuDetails.v());
            item.setPrice(skuDetails.e());
            item.setFreeTrialPeriod(skuDetails.V());
            item.setPrice_amount_micros(skuDetails.E());
            item.setPrice_currency_code(skuDetails.p());
            item.setProductId(skuDetails.n());
            item.setTitle(skuDetails.Q());
            item.setType(skuDetails.r());
            item.setSubscriptionPeriod(skuDetails.a());
            item.setIntroductoryPrice(skuDetails.A());
            item.setIntroductoryPriceAmountMicros(skuDetails.w());
            item.setIntroductoryPriceCycles(skuDetails.G());
            item.setIntroductoryPricePeriod(skuDetails.Y());
            return item;
        }
    }

    private List<SkuDetailsItem> toSkuDetailsItems(List<SkuDetails> details) {
        if (details == null) {
            return null;
        } else {
            List<SkuDetailsItem> items = new ArrayList();
            Iterator iterator = details.iterator();

            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                items.add(this.toSkuDetailsItem(skuDetails));
            }

            return items;
        }
    }

    /**
     * Stores each item under its product ID so getCachedSkuDetails can read it back.
     */
    private void saveSkuDetails(List<SkuDetailsItem> details) {
        Iterator iterator = details.iterator();

        while (iterator.hasNext()) {
            SkuDetailsItem detailsItem = (SkuDetailsItem) iterator.next();
            NoticePreferences.getSkuPrefs().setObject(detailsItem.getProductId(), detailsItem);
        }

    }

    /**
     * Linear search over the stored details, reading preferences on every call; null when nothing
     * is stored for the product.
     */
    public SkuDetailsItem findSkuDetails(String productId) {
        Iterator iterator = this.getCachedSkuDetails().iterator();

        SkuDetailsItem detailsItem;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            detailsItem = (SkuDetailsItem) iterator.next();
        } while (!TextUtils.equals(detailsItem.getProductId(), productId));

        return detailsItem;
    }

    /**
     * Subscription items come first, then in-app ones, each in SKU list order; IDs with nothing
     * stored, or a value of another type, are skipped.
     */
    public List<SkuDetailsItem> getCachedSkuDetails() {
        List<SkuDetailsItem> list = new ArrayList<>();
        Iterator iterator = subsSkus.iterator();
        while (iterator.hasNext()) {
            String sid = (String) iterator.next();
            Object object = NoticePreferences.getSkuPrefs().getObject(sid);
            if (object instanceof SkuDetailsItem) {
                list.add((SkuDetailsItem) object);
            }
        }

        iterator = inAppSkus.iterator();

        while (iterator.hasNext()) {
            String sid = (String) iterator.next();
            Object object = NoticePreferences.getSkuPrefs().getObject(sid);
            if (object instanceof SkuDetailsItem) {
                list.add((SkuDetailsItem) object);
            }
        }

        return list;
    }

    /**
     * Returns the live skuDetailsCache itself, filling it from preferences first when it is empty,
     * so a caller that changes the result changes the cache.
     */
    public HashMap<String, SkuDetailsItem> getSkuDetailsMap() {
        HashMap<String, SkuDetailsItem> detailsItemHashMap = this.skuDetailsCache;
        if (detailsItemHashMap.size() != 0) {
            return detailsItemHashMap;
        } else {
            List<SkuDetailsItem> list = this.getCachedSkuDetails();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                SkuDetailsItem detail = (SkuDetailsItem) iterator.next();
                detailsItemHashMap.put(detail.getProductId(), detail);
            }

            return detailsItemHashMap;
        }
    }

    /**
     * Does nothing unless both the products cache and skuDetailsCache have entries; otherwise
     * recomputes each product's next renewal time and writes the records back.
     */
    private void refreshCachedProducts() {
        HashMap<String, PurchaseInfo> productRecords = this.productsCache.getPurchaseMap();
        if (productRecords.size() != 0 && this.skuDetailsCache.size() != 0) {
            HashMap<String, PurchaseInfo> newRecords = new HashMap();
            Iterator iterator = productRecords.keySet().iterator();

            while (iterator.hasNext()) {
                String skuId = (String) iterator.next();
                PurchaseInfo details = (PurchaseInfo) productRecords.get(skuId);
                // Changes the cached record in place before putAll stores it.
                details.purchaseData.renewalTime = new Date(this.nextRenewalTime(details));
                newRecords.put(details.purchaseData.productId, details);
            }

            this.productsCache.putAll(newRecords);
        }

    }

    // Steps forward from the purchase time one billing period at a time until it lies in the future.
    private long nextRenewalTime(PurchaseInfo info) {
        PurchaseData record = info.purchaseData;
        long purchasedTime = record.purchaseTime.getTime();
        SkuDetailsItem details = (SkuDetailsItem) this.skuDetailsCache.get(record.productId);
        if (details == null) {
            // Without stored details the purchase time itself is returned.
            return purchasedTime;
        } else {
            long period = this.periodToMillis(details.getSubscriptionPeriod());
            if (period == 0L) {
                return purchasedTime;
            } else {
                // Example: bought 40 days ago with a 30-day period, one step leaves it 10 days in
                // the past and a second puts it 20 days ahead, which is returned. The zero-period
                // return above keeps this loop from running forever.
                while (purchasedTime < System.currentTimeMillis()) {
                    purchasedTime += period;
                }

                return purchasedTime;
            }
        }
    }

    // Converts a subscription period such as "P1M" into its length in milliseconds, counted from now.
    private long periodToMillis(String period) {
        // Null, empty or blank input gives 0, which callers treat as no period.
        if (period == null) {
            return 0L;
        } else {
            try {
                String input = period.trim();
                if (input.isEmpty()) {
                    return 0L;
                }

                // Only the first digit run is the amount, and the unit is the last character.
                Matcher matcher = this.priceNumberPattern.matcher(input);
                Integer number = matcher.find() ? StringsKt.toIntOrNull(matcher.group(1)) : null;
                int amount = number == null ? 0 : number.intValue();
                String type = period.substring(period.length() - 1, period.length());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                long oTime = calendar.getTimeInMillis();
                byte unit = -1;
                // Each case also checks equals, since distinct strings can share a hash code; any
                // other last letter leaves unit at -1.
                switch(type.hashCode()) {
                    case 77:
                        if (type.equals("M")) {
                            unit = 1;
                        }
                        break;
                    case 87:
                        if (type.equals("W")) {
                            unit = 0;
                        }
                        break;
                    case 89:
                        if (type.equals("Y")) {
                            unit = 2;
                        }
                }

                // Example: "P1W" adds 7 days and "P1M" one month from the current date, so a
                // month's length follows the calendar. "P1D" ends in D, nothing is added, and 0 is
                // returned.
                switch(unit) {
                    case 0:
                        calendar.add(5, amount * 7);
                        break;
                    case 1:
                        calendar.add(2, amount);
                        break;
                    case 2:
                        calendar.add(1, amount);
                }

                // abs keeps the length positive; any exception during parsing gives 0.
                return Math.abs(oTime - calendar.getTimeInMillis());
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }
    }

    public void setSkuDetailsListener(BillingManager.SkuDetailsListener listener) {
        this.skuDetailsListener = listener;
    }

    /**
     * Receives results only of purchases launched from a discount alert, and is cleared after each
     * one.
     */
    public void setPurchaseResultListener(PurchaseResultListener listener) {
        this.purchaseResultListener = listener;
    }

    public void setPaymentListener(PaymentResultListener paymentResultListener) {
        paymentListener = paymentResultListener;
    }

    public void setPurchaseStateListener(PurchaseStateListener listener) {
        this.purchaseStateListener = listener;
    }

    public void setPurchaseQueryListener(PurchaseQueryListener listener) {
        this.purchaseQueryListener = listener;
    }

    public void setReportListener(ReportListener listener) {
        this.reportListener = listener;
    }

    public void setDiscountListener(DiscountListener listener) {
        this.discountListener = listener;
    }

    public void setPendingListener(PendingPurchaseListener pendingListener) {
        this.pendingListener = pendingListener;
    }

    /**
     * For each tracked subscription, turns the period into whole days and computes the days left
     * in the current period; when the subscription will not renew and the days left are at most
     * the notice threshold, a discount is offered. Example: a 30-day period 45 days after purchase
     * gives 45 % 30 = 15, so 15 days remain; exactly 30 days gives 30 % 30 = 0, so 30, not 0.
     */
    private void checkExpiryReminders() {
        if (purchases != null && purchases.size() > 0) {
            // Refreshes the field with the live map, loading stored details when it was empty.
            this.skuDetailsCache = this.getSkuDetailsMap();
            Iterator iterator = purchases.iterator();

            while (iterator.hasNext()) {
                PurchaseItem purchase = (PurchaseItem) iterator.next();
                SkuDetailsItem details = (SkuDetailsItem) this.skuDetailsCache.get(purchase.getProductId());
                if (details == null) {
                    return;
                }

                // Whole days, truncated, so a period under one day gives 0.
                int period = (int) (this.periodToMillis(details.getSubscriptionPeriod()) / 86400000L);
                if (period == 0) {
                    return;
                }

                long purchaseTime = purchase.getPurchaseTime();
                boolean autoRenewing = purchase.getAutoRenewing();
                long hasDate = (System.currentTimeMillis() - purchaseTime) / 86400000L;
                int remainDays = (int) ((long) period - hasDate % (long) period);
                if (!autoRenewing && remainDays <= NoticeConfig.INSTANCE.getShowCount()) {
                    this.notifyDiscount(remainDays, this.findDiscountGroup(purchase.getProductId()));
                }
            }

        }
    }

    /**
     * Returns the key of the first group found that contains the product; HashMap order decides
     * which group wins when a product is in several. Null when no group has it.
     */
    public String findDiscountGroup(String productId) {
        if (BillingManager.discountProducts.size() == 0) {
            return null;
        } else {
            Iterator out = BillingManager.discountProducts.keySet().iterator();

            while (out.hasNext()) {
                String key = (String) out.next();
                List list = (List) BillingManager.discountProducts.get(key);
                Iterator inner = list.iterator();

                while (inner.hasNext()) {
                    DiscountProduct discount = (DiscountProduct) inner.next();
                    if (productId.equals(discount.getProductId())) {
                        return key;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Picks one product per discount group: the first after sorting when the group has no saved
     * record, else the product at the record's current number. Returns the stored details of those
     * products, or an empty list when there are no groups or no stored details.
     */
    public List<SkuDetailsItem> getDiscountedItems() {
        List<SkuDetailsItem> discounts = new ArrayList();
        List<SkuDetailsItem> list = this.getCachedSkuDetails();
        if (BillingManager.discountProducts.size() != 0 && list.size() != 0) {
            List<String> skuIds = new ArrayList();
            Iterator iterator = BillingManager.discountProducts.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                List<DiscountProduct> products = (List) BillingManager.discountProducts.get(key);
                // Sorts the caller's list in place, since the map holds the same lists given to
                // setDiscountProducts.
                Collections.sort(products);
                Object object = NoticePreferences.getProductPrefs().getObject(key);
                if (object == null) {
                    skuIds.add(((DiscountProduct) products.get(0)).getProductId());
                }

                if (object instanceof RecordDiscountCount) {
                    RecordDiscountCount record = (RecordDiscountCount) object;
                    int discountNumber = record.getCurrentDiscountNumber();
                    DiscountProduct product = (DiscountProduct) products.get(discountNumber);
                    skuIds.add(product.getProductId());
                }
            }

            iterator = list.iterator();

            while (iterator.hasNext()) {
                SkuDetailsItem detailsItem = (SkuDetailsItem) iterator.next();
                if (skuIds.contains(detailsItem.getProductId())) {
                    discounts.add(detailsItem);
                }
            }

            return discounts;
        } else {
            return discounts;
        }
    }

    /**
     * Keeps the given map itself; its lists are later sorted in place.
     */
    public static void setDiscountProducts(HashMap<String, List<DiscountProduct>> products) {
        discountProducts = products;
    }

    /**
     * Does nothing without configured groups. While notices are enabled the discount is shown as a
     * notification, otherwise as an alert dialog; after any discount the flag is turned off, so
     * the next one is an alert unless the flag is enabled again.
     */
    private void notifyDiscount(int remainDays, String discountGroup) {
        if (BillingManager.discountProducts.size() == 0) {
            return;
        }

        DiscountProduct discount = this.nextDiscountProduct(discountGroup);
        if (discount != null) {
            if (NoticeConfig.INSTANCE.isNoticeEnabled()) {
                this.showDiscountNotification(remainDays, discount);
            } else {
                this.showDiscountAlert(remainDays, discount);
            }

            NoticeConfig.INSTANCE.setNoticeEnabled(false);
        }

    }

    /**
     * Chooses which product of a group to offer and advances the group's saved record. With no
     * record it starts at index 0; with one, it uses the saved next number once the product's
     * delay has passed since the last check, and returns null before then. The next number grows
     * by one but stops at the last index, so with three products, number 2 gives next 2 and the
     * last product repeats.
     */
    private DiscountProduct nextDiscountProduct(String discountGroup) {
        if (discountGroup != null && !"".equals(discountGroup)) {
            List<DiscountProduct> products = BillingManager.discountProducts.get(discountGroup);
            if (products == null) {
                return null;
            } else {
                Collections.sort(products);
                int number = 0;
                Object object = NoticePreferences.getProductPrefs().getObject(discountGroup);
                if (object instanceof RecordDiscountCount) {
                    RecordDiscountCount record = (RecordDiscountCount) object;
                    long lastCheckTime = record.getLastCheckTime();
                    long delayTime = record.getDelayTime();
                    long difTime = System.currentTimeMillis() - lastCheckTime;
                    if (difTime >= delayTime) {
                        number = record.getNextDiscountNumber();
                    } else {
                        number = -1;
                    }
                }

                if (number < 0) {
                    return null;
                } else {
                    DiscountProduct product = (DiscountProduct) products.get(number);
                    // The listener is told before the record is saved.
                    if (this.discountListener != null) {
                        this.discountListener.onDiscount(product);
                    }

                    int next = number;
                    if (number < products.size() - 1) {
                        next = number + 1;
                    }

                    // Saves the index shown, the next index, the current time and this product's
                    // delay for the next check.
                    RecordDiscountCount record = new RecordDiscountCount(discountGroup, number, next, System.currentTimeMillis(), product.getDelayTime());
                    NoticePreferences.getProductPrefs().setObject(discountGroup, record);
                    return product;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * When the product is its group's parent, the description is a format string filled with the
     * remaining days; otherwise it is used as is. Confirming launches the subscription only when
     * the context is an Activity, and the dialog cannot be dismissed by back or an outside touch.
     */
    private void showDiscountAlert(int remainDays, final DiscountProduct discount) {
        String describe = discount.getProductId().equals(discount.getParentId()) ? String.format(discount.getDiscountDescript(), remainDays) : discount.getDiscountDescript();
        // Forwards the result to purchaseResultListener, then clears it, so each listener gets one
        // result.
        final PurchaseResultListener purchaseListener = new PurchaseResultListener() {
            @Override
            public void onPurchaseSuccess(List<PurchaseItem> purchases, String devPayload) {
                if (BillingManager.this.purchaseResultListener != null) {
                    BillingManager.this.purchaseResultListener.onPurchaseSuccess(purchases, devPayload);
                }

                BillingManager.this.purchaseResultListener = null;
            }

            @Override
            public void onPurchaseError(BillingError error, String devPayload) {
                if (BillingManager.this.purchaseResultListener != null) {
                    BillingManager.this.purchaseResultListener.onPurchaseError(error, devPayload);
                }

                BillingManager.this.purchaseResultListener = null;
            }

            @Override
            public void onCancelled() {
                if (BillingManager.this.purchaseResultListener != null) {
                    BillingManager.this.purchaseResultListener.onCancelled();
                }

                BillingManager.this.purchaseResultListener = null;
            }
        };
        AlertDialog.Builder builder = (new AlertDialog.Builder(this.context)).setTitle(discount.getDiscountTitle()).setMessage(describe)
                .setNegativeButton(R.string.widget_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.widget_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (BillingManager.this.context instanceof Activity) {
                    BillingManager.this.launchSubscription((Activity)BillingManager.this.context, discount.getProductId(), purchaseListener, (String)null);
                }

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Fetches the NotificationManager once and does nothing when it is unavailable. The
     * description follows the same parent rule as the alert, and tapping the notification opens
     * NoticeActivity with the remaining days and the discount in its extras.
     */
    private void showDiscountNotification(Integer remainDays, DiscountProduct discount) {
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (this.notificationManager != null) {
            String describe = discount.getProductId().equals(discount.getParentId()) ? String.format(discount.getDiscountDescript(), remainDays) : discount.getDiscountDescript();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, this.context.getPackageName());
            // Falls back to the bundled icon when none was set.
            if (BillingManager.notificationIcon == 0) {
                BillingManager.notificationIcon = R.drawable.seize_a_seat;
            }
            builder.setAutoCancel(true).setShowWhen(true).setWhen(System.currentTimeMillis()).setSmallIcon(BillingManager.notificationIcon)
                    .setContentTitle(discount.getDiscountTitle()).setPriority(1)
                    .setContentText(describe);
            Intent intent = new Intent(this.context, NoticeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_adqwdsa", 10001);
            bundle.putInt("key_vcbgf", remainDays.intValue());
            bundle.putParcelable("key_ewers", discount);
            intent.putExtras(bundle);
            // Request code 1 with FLAG_UPDATE_CURRENT means each call refreshes the extras of one
            // shared pending intent.
            PendingIntent pi = PendingIntent.getActivity(this.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
            // The channel ID is the package name, matching the builder above; creating a channel
            // that already exists is allowed from API 26 on.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel chan = new NotificationChannel(this.context.getPackageName(), TAG, 3);
                this.notificationManager.createNotificationChannel(chan);
            }

            Notification notification = builder.build();
            notification.flags = 16;
            int index = (int)SystemClock.currentThreadTimeMillis();
            this.notificationManager.notify(TAG, index, notification);
        }

    }

    /**
     * Schedules a broadcast to KeepAliveReceiver: with cancel true it fires one interval from now,
     * with false at once. The fixed request code 1001 and FLAG_UPDATE_CURRENT reuse one pending
     * intent, so each call replaces the alarm set before. Does nothing when no AlarmManager is
     * returned.
     */
    public static void scheduleKeepAlive(Context context, boolean cancel) {
        long keepInteval = NoticeConfig.INSTANCE.getIntervalMillis();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }

        Intent intent = new Intent(context, KeepAliveReceiver.class);
        intent.setAction("ALERT_KEEP_ACTION");
        intent.addFlags(32);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long currentTime = System.currentTimeMillis();
        long triggerAtMillis;
        if (cancel) {
            triggerAtMillis = currentTime + keepInteval;
        } else {
            triggerAtMillis = currentTime;
        }

        // Below API 19 only the false case schedules, as a repeating alarm at the configured
        // interval; from 19 on a single exact alarm is set.
        if (Build.VERSION.SDK_INT >= 19 || !cancel) {
            if (Build.VERSION.SDK_INT >= 23) {
                am.setExactAndAllowWhileIdle(0, triggerAtMillis, pi);
            } else if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(0, triggerAtMillis, pi);
            } else {
                am.setRepeating(0, triggerAtMillis, keepInteval, pi);
            }

        }
    }

    /**
     * Receives the cache-versus-query differences from queryPurchases: product IDs cached but no
     * longer returned, and subscription expiry records with state -1 or -2.
     */
    public interface ReportListener {
        void onMissingSubscriptions(List<String> productIds);

        void onExpiring(List<ExpiryRecord> records);

        void onMissingInApp(List<String> productIds);
    }

    public interface DiscountListener {
        void onDiscount(DiscountProduct product);
    }

    /**
     * Called from countActivePurchases the first time a product's billing info shows payment state
     * 1.
     */
    public interface PendingPurchaseListener {
        void onPending(PurchaseItem purchase, SkuDetailsItem skuDetails);
    }

    /**
     * Used for purchases from launchPurchaseFlow and discount alerts; onCancelled also covers a
     * flow that could not start.
     */
    public interface PurchaseResultListener {
        void onPurchaseSuccess(List<PurchaseItem> purchases, String payload);

        void onPurchaseError(BillingError error, String payload);

        void onCancelled();
    }

    /**
     * Connection lifecycle: onSuccess after each successful setup, onInitFailed when Play Services
     * is unavailable, onError for a failed setup, a disconnect or a cancelled error dialog.
     */
    public interface PaymentResultListener {
        void onSuccess();

        void onInitFailed(int resultCode);

        void onError(BillingError error);
    }

    /**
     * Fed by the purchase history loads in fetchSkuDetails.
     */
    public interface PurchaseStateListener {
        void onPurchaseStateChanged(String type, List<PurchaseItem> knownPurchases, List<PurchaseItem> allPurchases);

        void onError(BillingError error);
    }

    /**
     * Fed by queryPurchases; onNotConnected only when the client was never built.
     */
    public interface PurchasesListener {
        void onPurchasesLoaded(String type, List<PurchaseItem> purchases);

        void onError(BillingError error);

        void onNotConnected();
    }

    /**
     * Fed by refreshPurchases; the count may be -1 when the query gave nothing.
     */
    public interface PurchaseQueryListener {
        void onPurchasesLoaded(int count, List<PurchaseItem> purchases);

        void onQueryError(BillingError error);
    }

    public interface BillingCallback {
    }

    /**
     * Fed by querySkuDetails through SkuDetailsCallback.
     */
    public interface SkuDetailsListener {
        void onSkuDetailsLoaded(String type, List<SkuDetailsItem> details);

        void onError(BillingError error);

        void onNotConnected();
    }

    /**
     * Consumption results are ignored.
     */
    private class ConsumeCallback implements ConsumeResponseListener {
        private ConsumeCallback() {
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        }
    }

    private class SkuDetailsCallback implements SkuDetailsResponseListener {
        private SkuDetailsListener listener;
        private String skuType;

        public SkuDetailsCallback(SkuDetailsListener listener, String skuType)  {
            this.listener = listener;
            this.skuType = skuType;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)  {
            int responseCode = billingResult.getResponseCode();
            BillingError error = BillingManager.this.toResultBean(responseCode);
            if (responseCode == 0 && skuDetailsList != null) {
                List<SkuDetailsItem> details = BillingManager.this.filterKnownSkuDetails(BillingManager.this.toSkuDetailsItems(skuDetailsList));
                if (this.listener != null) {
                    this.listener.onSkuDetailsLoaded(this.skuType, details);
                }
            } else if (this.listener != null) {
                this.listener.onError(error);
            }

        }
    }

    /**
     * Receives every purchase update from the client, including ones not started by
     * launchPurchaseFlow.
     */
    private class PurchasesUpdateListener implements PurchasesUpdatedListener {
        /**
         * Set by launchPurchaseFlow just before the flow starts.
         */
        public String payload = null;
        private PurchasesUpdateListener() {
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int responseCode = billingResult.getResponseCode();
            BillingError error = BillingManager.this.toResultBean(responseCode);
            if (responseCode == 0 && purchases != null) {
                // Cleared here so the list holds only this update's verified purchases.
                BillingManager.this.verifiedPurchases.clear();

                for (Purchase purchase : purchases) {
                    this.verifyAndStore(purchase);
                }
                for (Purchase purchase : purchases) {
                    String productId = purchase.Z();
                    if (productId != null) {
                        String type = BillingManager.this.getSkuType(productId);
                        if (type != null && type.equals("inapp") && autoAcknowledge) {
                            BillingManager.this.consumePurchase(purchase.e());
                        }
                    }
                }

                List<PurchaseItem> items = BillingManager.this.filterKnownPurchases(BillingManager.this.toPurchaseItems(BillingManager.this.verifiedPurchases));
                BillingManager.this.persistPurchases(items, true);
                if (items != null && !items.isEmpty()) {
                    // Only the first item is passed to BillingService.trackPurchase.
                    PurchaseItem item = items.get(0);
                    if (item != null) {
                        BillingService.trackPurchase(item, BillingManager.this.findSkuDetails(item.getProductId()));
                    }
                }

                if (BillingManager.this.purchaseListener != null) {
                    // The payload reported comes from com.android.billingclient.B.B.B given the
                    // purchases and the stored payload.
                    String realPayload = com.android.billingclient.B.B.B(purchases, payload);
                    BillingManager.this.purchaseListener.onPurchaseSuccess(items, realPayload);
                }
            } else if (BillingManager.this.purchaseListener != null) {
                BillingManager.this.purchaseListener.onPurchaseError(error, (String)null);
            }

            BillingManager.this.purchaseListener = null;
        }

        /**
         * Invalid signatures are logged and dropped. Valid purchases are acknowledged, kept in
         * verifiedPurchases and cached by type: one-time products in inAppCache, subscriptions in
         * subsCache, productsCache and subsReportCache. Products in neither list are kept but not
         * cached, and filterKnownPurchases drops them afterwards.
         */
        private void verifyAndStore(Purchase purchase) {
            if (!this.isSignatureValid(purchase.a(), purchase.V())) {
                BillingManager.this.logDebug("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            } else {
                BillingManager.this.acknowledgePurchase(purchase);
                BillingManager.this.verifiedPurchases.add(purchase);
                String type = BillingManager.this.getSkuType(purchase.Z());
                if (type != null) {
                    if (type.equals("inapp")) {
                        BillingManager.this.inAppCache.put(purchase.Z(), purchase.a(), purchase.V());
                    } else {
                        BillingManager.this.subsCache.put(purchase.Z(), purchase.a(), purchase.V());
                        BillingManager.this.productsCache.put(purchase.Z(), purchase.a(), purchase.V());
                        BillingManager.this.subsReportCache.put(purchase.Z(), purchase.a(), purchase.V());
                    }
                }

                BillingManager.this.logDebug("Got a verified purchase: " + purchase);
            }
        }

        /**
         * Checks against the static public key; an IOException counts as invalid.
         */
        private boolean isSignatureValid(String signedData, String signature) {
            try {
                return SignatureVerifier.verify(BillingManager.publicKey, signedData, signature);
            } catch (IOException e) {
                BillingManager.this.logDebug("Got an exception trying to validate a purchase: " + e);
                return false;
            }
        }
    }
}
