/*
 * Runs the game's purchase manager against the store object that Shell provides. That store
 * records each call in store.requests and pays only when told to. The tests cover connecting,
 * fetching product details, buying through the proxy billing activity and consuming. Each test
 * calls start first, which gives fresh app and manager fields, and reads results straight from the
 * manager's fields. Shell.await polls until the asynchronous calls have finished.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.ProxyBillingActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Connection, product details, buying and consuming, against the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private GameApp app;
    private PurchaseManagerGoogle manager;

    /**
     * false starts without a store, and the manager then reports billing not ready.
     */
    private void start(boolean playStore) {
        app = Shell.start(playStore);
        manager = app.purchaseManager;
    }

    /**
     * Gives prefix plus i for i from from up to but not including to, so ids("gem", 20, 25) is
     * gem20 to gem24.
     */
    private static List<String> ids(String prefix, int from, int to) {
        List<String> ids = new ArrayList<>();
        for (int i = from; i < to; i++) {
            ids.add(prefix + i);
        }
        return ids;
    }

    private void fetchDetails(String productId) {
        manager.addProduct(productId, false);
        manager.refreshPurchases();
        // Details arrive asynchronously, so this waits for non-empty JSON.
        Shell.await(() -> !manager.productDetailsJson.isEmpty());
    }

    /** Buys productId: the store's buy screen opens and closes with the buyer's answer. */
    private void buy(String productId) {
        // One purchase is pending right after the call; building the proxy activity from the
        // started intent runs the store's buy screen, and its answer brings the count back to 0.
        manager.purchaseProduct(productId);
        assertEquals(1, manager.pendingPurchaseCount);
        Robolectric.buildActivity(ProxyBillingActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Shell.await(() -> manager.pendingPurchaseCount == 0);
    }

    @Test
    public void connectsAndFetchesDetailsInBatchesOfTwentyPerType() throws JSONException {
        start(true);
        assertTrue(manager.isBillingReady());
        assertTrue(manager.isBillingAvailable());
        for (String id : ids("gem", 0, 25)) {
            manager.addProduct(id, false);
        }
        for (String id : ids("vip", 0, 3)) {
            manager.addProduct(id, true);
        }
        manager.refreshPurchases();
        Shell.await(() -> !manager.productDetailsJson.isEmpty());
        // 25 in-app ids go out as 20 then 5, and the three subscriptions in their own request, so
        // no request holds more than twenty ids or mixes types.
        assertEquals(List.of("inapp " + ids("gem", 0, 20), "inapp " + ids("gem", 20, 25), "subs " + ids("vip", 0, 3)),
                Shell.store.requests);
        // 28 is 25 gems plus 3 subscriptions, all in one JSON array.
        assertEquals(28, new JSONArray(manager.productDetailsJson).length());
        assertEquals(0, manager.productDetailsErrorCode);
        assertTrue(manager.getProductDetailsImplementation("vip2").contains("\"subs\""));
        assertTrue(manager.pendingProductIds.isEmpty());
    }

    @Test
    public void withoutAStoreNothingIsReadyOrFetched() {
        start(false);
        assertFalse(manager.isBillingReady());
        manager.addProduct("gem", false);
        manager.refreshPurchases();
        // Without a store the details error code is -100, the JSON stays empty and a purchase
        // never becomes pending.
        assertEquals(-100, manager.productDetailsErrorCode);
        assertEquals("", manager.productDetailsJson);
        manager.purchaseProduct("gem");
        assertEquals(0, manager.pendingPurchaseCount);
    }

    @Test
    public void unpaidBuyIsCancelledAndAFailedLaunchIsRecorded() {
        start(true);
        fetchDetails("gem");
        buy("gem");
        // store.paid is left false, so the buy ends in cancelledPurchases and nothing is left
        // pending.
        assertEquals(Collections.singletonList("gem"), manager.cancelledPurchases);
        assertTrue(manager.pendingPurchases.isEmpty());

        ((BillingClientImpl) manager.billingClient).a = 0; // the connection dropped unannounced
        // After that assignment a buy never becomes pending; with no await it is already in
        // failedPurchases, with the product and error code -1.
        manager.purchaseProduct("gem");
        assertEquals(0, manager.pendingPurchaseCount);
        assertEquals(1, manager.failedPurchases.size());
        assertEquals("gem", manager.failedPurchases.get(0).productId);
        assertEquals(-1, manager.failedPurchases.get(0).errorCode);
    }

    @Test
    public void paidBuyIsQueuedAndConsumedOnce() {
        start(true);
        // Set before the buy so the store's answer is a payment.
        Shell.store.paid = true;
        fetchDetails("gem");
        buy("gem");
        assertEquals(1, manager.pendingPurchases.size());
        PurchaseInfo bought = manager.pendingPurchases.get(0);
        assertEquals("gem", bought.productId);

        // The purchase is queued in purchasesToConsume before consumePurchase by transaction id;
        // the first consume sends the token, leaves lastErrorCode 0 and empties the list.
        manager.purchasesToConsume.add(bought);
        manager.consumePurchase(bought.transactionId);
        Shell.await(() -> Shell.store.requests.contains("consume " + bought.purchaseToken));
        assertEquals(0, manager.lastErrorCode);
        assertTrue(manager.purchasesToConsume.isEmpty());

        // Consuming the same purchase a second time is expected to end with code 8.
        manager.purchasesToConsume.add(bought);
        manager.consumePurchase(bought.transactionId);
        Shell.await(() -> manager.lastErrorCode != 0);
        assertEquals(8, manager.lastErrorCode);

        ((BillingClientImpl) manager.billingClient).a = 0;
        // After the same assignment as in the previous test, consume fails at once with -1, with
        // no await needed.
        manager.purchasesToConsume.add(bought);
        manager.consumePurchase(bought.transactionId);
        assertEquals(-1, manager.lastErrorCode);
    }
}
