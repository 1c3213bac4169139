package com.android.billingclient.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.m_2;
import billing.BillingHelper;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

/**
 * Stand-in for the Play billing library under the names the shell calls (see README): receives
 * the store's PURCHASES_UPDATED broadcast and hands it to the purchases listener.
 */
public final class z_2 extends BroadcastReceiver {
    public final PurchasesUpdatedListener a;
    /** Registered already. */
    public boolean b;
    public m_2 c;

    public z_2(PurchasesUpdatedListener listener) {
        a = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        BillingResult result = new BillingResult(BillingHelper.getResponseCode(extras, "BillingBroadcastManager"),
                BillingHelper.getDebugMessage(extras, "BillingBroadcastManager"));
        ArrayList<String> data = extras == null ? null : extras.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = extras == null ? null : extras.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<Purchase> purchases = null;
        if (data != null && signatures != null) {
            purchases = new ArrayList<>();
            for (int index = 0; index < data.size() && index < signatures.size(); index++) {
                try {
                    purchases.add(new Purchase(data.get(index), signatures.get(index)));
                } catch (JSONException e) {
                    // a purchase the store garbled is left out
                }
            }
        }
        a.onPurchasesUpdated(result, purchases);
    }
}
