package com.android.billingclient.api;

import android.os.Bundle;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Play billing library under the names the shell calls (see README): one call to
 * the store, picked by the constructor: a buy intent (replacing a product or not) or a consume.
 */
public final class l_2 implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final SkuDetails sku;
    private final String type;
    private final Bundle extras;
    private final ConsumeParams consume;
    private final ConsumeResponseListener listener;

    public l_2(BillingClientImpl client, BillingFlowParams params, SkuDetails sku) {
        this(client, sku, sku.b(), b_2.a("skuToReplace", params.c), null, null);
    }

    public l_2(BillingClientImpl client, SkuDetails sku, String type) {
        this(client, sku, type, new Bundle(), null, null);
    }

    public l_2(BillingClientImpl client, ConsumeParams params, ConsumeResponseListener listener) {
        this(client, null, null, null, params, listener);
    }

    private l_2(BillingClientImpl client, SkuDetails sku, String type, Bundle extras, ConsumeParams consume,
            ConsumeResponseListener listener) {
        this.client = client;
        this.sku = sku;
        this.type = type;
        this.extras = extras;
        this.consume = consume;
        this.listener = listener;
    }

    @Override
    public Bundle call() {
        String packageName = client.e.getPackageName();
        if (consume == null) {
            return client.f.getBuyIntent(3, packageName, sku.a(), type, extras);
        }
        client.consumed(listener, client.f.consumePurchase(packageName, consume.a), consume.a);
        return null;
    }
}
