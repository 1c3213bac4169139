package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play billing library under the names the shell calls (see README): starts the
 * store's buy screen (BUY_INTENT), whose outcome the store broadcasts as PURCHASES_UPDATED.
 */
public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buy = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            // Fires and finishes; the library starts it for a result, then broadcasts that.
            buy.send();
        } catch (PendingIntent.CanceledException e) {
            sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                    .setPackage(getPackageName()).putExtra("RESPONSE_CODE", 6));
        }
        finish();
    }
}
