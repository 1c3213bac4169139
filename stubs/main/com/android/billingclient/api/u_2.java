package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.android.vending.billing.IInAppBillingService;

/**
 * Stand-in for the Play billing library under the names the shell calls (see README): the
 * connection to the store's billing service; tells the setup listener how it went.
 */
public final class u_2 implements ServiceConnection {
    private final BillingClientImpl client;
    private final BillingClientStateListener listener;

    public u_2(BillingClientImpl client, BillingClientStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!(service instanceof IInAppBillingService)) {
            client.a = 0;
            listener.onBillingSetupFinished(v_2.b);
            return;
        }
        client.f = (IInAppBillingService) service;
        // Marks every feature supported without asking; the library asks the store with
        // isBillingSupported.
        client.h = client.i = client.k = client.l = client.n = client.o = client.p = client.q = true;
        client.a = 2;
        listener.onBillingSetupFinished(v_2.i);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.f = null;
        client.a = 0;
        listener.onBillingServiceDisconnected();
    }
}
