package com.android.vending.billing;

import android.os.Bundle;

/**
 * Stand-in: the Play Store's billing service as the billing stand-in calls it (see README). The
 * device binds it in-process; answers carry RESPONSE_CODE and DEBUG_MESSAGE.
 */
public interface IInAppBillingService {
    /** DETAILS_LIST: one JSON per product of that type that the store sells. */
    Bundle getSkuDetails(String packageName, String type, Bundle skus);

    /** BUY_INTENT: what starts the store's buy screen, whose outcome is broadcast as PURCHASES_UPDATED. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, Bundle extras);

    /** A response code. */
    int consumePurchase(String packageName, String purchaseToken);
}
