/*
 * Stores every billing connection outcome on the purchase manager as lastBillingResult.
 */
package com.sellerex.titan;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/** Keeps the billing connection's last result, which every gate of the purchase manager reads. */
public class NotificationPresenter implements BillingClientStateListener {
    public final PurchaseManagerGoogle manager;

    public NotificationPresenter(PurchaseManagerGoogle manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        manager.lastBillingResult = result;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect has no result of its own, so one is built with a set to 3 and b naming the
        // callback. It replaces the previous setup result.
        BillingResult result = new BillingResult();
        result.a = 3;
        result.b = "onBillingServiceDisconnected";
        manager.lastBillingResult = result;
    }
}
