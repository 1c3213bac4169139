package com.android.billingclient.api;

/** Stand-in for the Play billing library under the names the shell calls (see README). */
public final class v_2 {
    public static final BillingResult b = new BillingResult(3, "The billing service is not available on this device.");
    public static final BillingResult c = new BillingResult(5, "The client is already connecting to the billing service.");
    public static final BillingResult f = new BillingResult(-2, "The store does not take extra parameters.");
    public static final BillingResult g = new BillingResult(-2, "The store does not take offer tokens.");
    public static final BillingResult i = new BillingResult(0, "");
    public static final BillingResult j = new BillingResult(-1, "The billing service is not connected.");
    public static final BillingResult k = new BillingResult(-3, "The billing service did not answer in time.");
    public static final BillingResult l = new BillingResult(-2, "The store does not sell subscriptions.");
    public static final BillingResult m = new BillingResult(-2, "The store does not replace subscriptions.");
    public static final BillingResult n = new BillingResult(-2, "The store does not sell several products at once.");

    private v_2() {
    }
}
