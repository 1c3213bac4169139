package com.android.billingclient.api;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, java.util.List<SkuDetails> skuDetailsList);
}
