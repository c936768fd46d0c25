package com.android.billing.compat;

/** Receives the billing engine's events (BillingManager.setEventLogger). */
public interface EventLogger {
    void logEvent(String tag, String... values);
}
