package com.android.billingclient.api;

import android.os.Bundle;
import java.util.concurrent.Callable;

/** Stand-in for the Play billing library under the names the shell calls (see README): asks the store for a buy intent with extra parameters. */
public final class f0_2 implements Callable<Bundle> {
    private final BillingClientImpl client;
    private final int apiVersion;
    private final SkuDetails sku;
    private final String type;
    private final Bundle extras;

    public f0_2(BillingClientImpl client, int apiVersion, SkuDetails sku, String type, BillingFlowParams params, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.sku = sku;
        this.type = type;
        this.extras = extras;
    }

    @Override
    public Bundle call() {
        return client.f.getBuyIntent(apiVersion, client.e.getPackageName(), sku.a(), type, extras);
    }
}
