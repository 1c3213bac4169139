/*
 * Receives consume results for the Google purchase manager and stores a failing result's a and b
 * as that manager's last error code and message.
 */
package com.sellerex.titan;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/** A consume that the store refused is kept as the manager's last error. */
public class ConsumeResponseHandler implements ConsumeResponseListener {
    public final PurchaseManagerGoogle manager;

    public ConsumeResponseHandler(PurchaseManagerGoogle manager) {
        this.manager = manager;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        // A zero a leaves the stored error untouched, so a later success does not clear an earlier
        // failure.
        if (result.a != 0) {
            manager.lastErrorCode = result.a;
            manager.lastErrorMessage = result.b;
        }
    }
}
