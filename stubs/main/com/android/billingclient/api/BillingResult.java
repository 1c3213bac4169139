package com.android.billingclient.api;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public final class BillingResult {
    /** Response code (BillingClient.BillingResponseCode). */
    public int a;
    /** Debug message. */
    public String b;

    public BillingResult() {
    }

    BillingResult(int code, String message) {
        a = code;
        b = message;
    }
}
