package com.android.billingclient.api;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
