package com.android.billingclient.api;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingServiceDisconnected();
}
