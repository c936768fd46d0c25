/*
 * Receives the result of a purchase query and, for each purchase whose computed expiry time has
 * passed, records it with PurchaseTracker and logs a subscription event before completing the
 * caller's ResultLatch. Purchases are keyed by product id, and their details are fetched as subs
 * SKUs with a wait of up to ten seconds. A cached record string stands in for any product without
 * details. A failed query completes the latch with ue20 instead. Because it blocks,
 * onPurchasesQueried must run off the main thread.
 */
package com.android.billing.compat.internal;

import android.content.Context;
import android.os.Looper;

import androidx.work.ListenableWorker;

import com.android.billing.compat.bean.PurchaseItem;
import com.android.billing.compat.bean.SkuDetailsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.text.ue21;

import unnamed.BillingClientHelper;
import unnamed.BillingConnection;
import unnamed.BillingReporter;
import unnamed.BillingResponse;
import unnamed.CollectionSizing;
import unnamed.CollectionUtils;
import com.android.absbase.AppContext;
import unnamed.EventLogger;
import unnamed.FloatPattern;
import unnamed.MapSizing;
import unnamed.NumberParsing;
import unnamed.PurchaseTracker;
import unnamed.ResultLatch;
import unnamed.SkuDetailsEntry;
import unnamed.SkuDetailsLatchCallback;
import unnamed.SkuDetailsListenerAdapter;
import unnamed.SkuQueryParams;

public final class BillingReportWorker$1 implements BillingClientHelper.QueryPurchasesCallback {
    /**
     * The worker waits on this latch, and both callbacks end by completing it.
     */
    public final ResultLatch resultLatch;

    public BillingReportWorker$1(ResultLatch resultLatch) {
        this.resultLatch = resultLatch;
    }

    @Override // BillingClientHelper.QueryPurchasesCallback
    public void onPurchasesQueried(ArrayList purchases) {
        // The map gets the usual capacity for the list size, with a minimum of 16. A later
        // purchase with the same product id replaces the earlier one but keeps its first insertion
        // position.
        int capacity = MapSizing.mapCapacity(CollectionSizing.sizeOrDefault(purchases));
        Map<String, PurchaseItem> purchaseItemMap = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object item : purchases) {
			purchaseItemMap.put(((PurchaseItem) item).getProductId(), (PurchaseItem) item);
        }
		if (!purchaseItemMap.isEmpty()) {
			ArrayList<String> skuIdList = new ArrayList<>();
			for (String key : purchaseItemMap.keySet()) {
				if (key != null) {
					skuIdList.add(key);
				}
			}
			// This check runs only when there are purchases, so an empty list completes normally
			// even on the main thread. Otherwise the blocking wait below would stall the UI
			// thread.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				throw new RuntimeException("The main thread is not allowed to call");
			}
			// 同步查询订阅商品详情，最多等待 10 秒
			ResultLatch skuLatch = new ResultLatch(0);
			SkuDetailsLatchCallback skuCallback = new SkuDetailsLatchCallback(skuLatch);
			BillingConnection billingClient = BillingClientHelper.billingClient;
			ArrayList<String> skuList = new ArrayList<>(skuIdList);
			SkuQueryParams params = new SkuQueryParams();
			params.skuType = "subs";
			params.skuList = skuList;
			billingClient.querySkuDetails(params, new SkuDetailsListenerAdapter(skuCallback));
			// This default is kept when the wait times out or is interrupted. Its response code
			// -100 is not 0, so no details map is built.
			Object skuResult = new BillingClientHelper.SkuDetailsResult(new BillingResponse(-100, "timeout"), null, 6);
			try {
				// Waits at most 10000 ms for the SKU details listener to count down the latch.
				if (((CountDownLatch) skuLatch.latch).await(10000L, TimeUnit.MILLISECONDS)) {
					skuResult = skuLatch.result;
				}
			} catch (InterruptedException e) {
			}
			BillingClientHelper.SkuDetailsResult detailsResult = (BillingClientHelper.SkuDetailsResult) skuResult;
			BillingResponse response;
			List<SkuDetailsEntry> skuDetailsList;
			Map<String, SkuDetailsEntry> skuDetailsMap;
			// Details are used only when the response code is 0 and a list is present. Otherwise
			// every purchase falls back to the cached record.
			if (detailsResult != null && (response = detailsResult.billingResponse) != null
					&& response.responseCode == 0 && (skuDetailsList = detailsResult.skuDetailsList) != null) {
				int detailsCapacity = MapSizing.mapCapacity(CollectionSizing.sizeOrDefault(skuDetailsList));
				skuDetailsMap = new LinkedHashMap<>(detailsCapacity >= 16 ? detailsCapacity : 16);
				for (SkuDetailsEntry entry : skuDetailsList) {
					skuDetailsMap.put(entry.sku, entry);
				}
			} else {
				skuDetailsMap = null;
			}
			for (Map.Entry<String, PurchaseItem> purchaseEntry : purchaseItemMap.entrySet()) {
				String sku = purchaseEntry.getKey();
				PurchaseItem purchaseItem = purchaseEntry.getValue();
				SkuDetailsEntry skuDetails = skuDetailsMap != null ? skuDetailsMap.get(sku) : null;
				long purchaseTime = purchaseItem.getPurchaseTime();
				long expiryTime;
				String currency;
				String productId;
				float price;
				if (skuDetails == null) {
					// 缓存记录格式：时间_商品ID_价格_币种
					List record = ue21.ทว(BillingReporter.getCachedPurchaseRecord(), new String[]{"_"});
					// The cached record is split on underscores, so 5000_premium_4.99_USD gives
					// expiry 5000, product premium, price 4.99 and currency USD. Fewer than four
					// fields, an unparsable time or price, or a missing field skips this purchase.
					if (record.size() < 4) {
						continue;
					}
					String timeText = (String) CollectionUtils.getOrNull(0, record);
					if (timeText == null) {
						continue;
					}
					Long time = NumberParsing.toLongOrNull(timeText);
					if (time == null) {
						continue;
					}
					expiryTime = time;
					productId = (String) CollectionUtils.getOrNull(1, record);
					if (productId == null) {
						continue;
					}
					String priceText = (String) CollectionUtils.getOrNull(2, record);
					if (priceText == null) {
						continue;
					}
					Float parsedPrice;
					try {
						// The price must match FloatPattern.regex before parsing, and a mismatch
						// or a NumberFormatException skips the purchase.
						if (FloatPattern.regex.matches(priceText)) {
							parsedPrice = Float.parseFloat(priceText);
						} else {
							parsedPrice = null;
						}
					} catch (NumberFormatException e) {
						parsedPrice = null;
					}
					if (parsedPrice == null) {
						continue;
					}
					price = parsedPrice;
					currency = (String) CollectionUtils.getOrNull(3, record);
					if (currency == null) {
						continue;
					}
				} else {
					SkuDetailsItem item = skuDetails.item;
					productId = item.getProductId();
					if (productId == null) {
						continue;
					}
					currency = item.getPriceCurrencyCode();
					if (currency == null) {
						continue;
					}
					purchaseItem.getPurchaseToken();
					// Micros are divided by one million, so 4990000 becomes 4.99.
					price = item.getPriceAmountMicros() / 1E06F;
					// One day (86400000 ms) is added, so reporting starts a day after the computed
					// expiry.
					expiryTime = SkuDetailsEntry.calculateExpiryTime(purchaseTime, skuDetails.billingPeriod) + 86400000L;
				}
				long currentTimeMillis = System.currentTimeMillis();
				// Skips purchases that are not yet past expiry, and purchases whose resolved
				// product id differs from their own, such as a cached record for another product.
				if (currentTimeMillis < expiryTime || !Objects.equals(purchaseItem.getProductId(), productId)) {
					continue;
				}
				String orderId = purchaseItem.getOrderId();
				// days counts whole days since the purchase, truncated, so 40.5 days gives 40.
				long days = TimeUnit.MILLISECONDS.toDays(currentTimeMillis - purchaseTime);
				Context context = AppContext.getAppContext();
				Objects.requireNonNull(context);
				String orderIdText = orderId == null ? "" : orderId;
				String originalJson = purchaseItem.getOriginalJson();
				String originalJsonText = originalJson == null ? "" : originalJson;
				String signature = purchaseItem.getSignature();
				// A null order id, JSON or signature is passed here as an empty string, while the
				// event below uses unknown for a missing order id.
				PurchaseTracker.trackPurchase(context, 1, price, currency, productId, orderIdText, originalJsonText,
						signature == null ? "" : signature);
				if (orderId == null) {
					orderId = "unknown";
				}
				// The params alternate key and value: orderId, sku (the product id), skus (product
				// id and currency, as in premium:USD), button_number and days.
				String[] eventParams = new String[10];
				eventParams[0] = "orderId";
				eventParams[1] = orderId;
				eventParams[2] = "sku";
				String skuWithCurrency = productId + ":" + currency;
				eventParams[3] = productId;
				eventParams[4] = "skus";
				eventParams[5] = skuWithCurrency;
				eventParams[6] = "button_number";
				eventParams[7] = String.valueOf(BillingClientHelper.buttonNumber);
				eventParams[8] = "days";
				eventParams[9] = String.valueOf(days);
				String event = BillingReporter.subscriptionEvent;
				EventLogger eventLogger = BillingClientHelper.eventLogger;
				// Logging is skipped when no eventLogger is set, but trackPurchase above has
				// already run by then.
				if (eventLogger != null) {
					eventLogger.logEvent(event, Arrays.copyOf(eventParams, 10));
				}
			}
		}
		Thread.currentThread().getName();
		// The latch is completed after all purchases are handled, including when none qualified or
		// the list was empty.
		ListenableWorker.Result.ue21 success = new ListenableWorker.Result.ue21();
		resultLatch.complete(success);
    }

    @Override // BillingClientHelper.QueryPurchasesCallback
    public void onQueryFailed(BillingResponse response) {
		Thread.currentThread().getName();
		// A failed query completes the latch with ue20, which the worker then returns as its
		// result.
		ListenableWorker.Result.ue20 failure = new ListenableWorker.Result.ue20();
		resultLatch.complete(failure);
    }
}
