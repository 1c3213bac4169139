/*
 * Base of a store-specific billing backend. The engine registers products through addProduct, and
 * subclasses implement buying, consuming and refreshing. Subclasses record the outcomes in the
 * shared lists and detail fields that the engine reads back. The lists are Vectors and the product
 * map is synchronized, so store callbacks and engine polls may touch them from different threads.
 */
package com.sellerex.titan;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The purchase state that the engine polls: products known to the game, the details fetched for
 * them, and the purchases that completed, failed or were cancelled.
 */
public abstract class PurchaseManager {
    public final GameApp app;
    public int pendingPurchaseCount;
    public final List<PurchaseInfo> purchasesToConsume = new Vector<>();
    public final List<PurchaseInfo> pendingPurchases = new Vector<>();
    public final List<BillingProductFailed> failedPurchases = new Vector<>();
    public final List<String> cancelledPurchases = new Vector<>();
    /** Product id to type ("inapp" or "subs"), in the order the engine added them. */
    private final Map<String, String> productTypes = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * A live view, not a copy: products added later show up here, in the order first added. Adding
     * an id again keeps its place and only replaces its type.
     */
    public final Collection<String> productIds = productTypes.keySet();
    /**
     * Start empty rather than null, so the engine can read them before any details arrive.
     */
    public String productDetailsJson = "";
    public String productDetailsErrorMessage = "";
    public int productDetailsErrorCode;

    public PurchaseManager(GameApp app) {
        this.app = app;
    }

    /** Called by the engine for each product of the game; subscription selects "subs" over "inapp". */
    public void addProduct(String productId, boolean subscription) {
        productTypes.put(productId, subscription ? "subs" : "inapp");
    }

    public String getProductType(String productId) {
        String type = productTypes.get(productId);
        // Ids never passed to addProduct fall back to "inapp", so they are treated as one-time
        // purchases.
        return type != null ? type : "inapp";
    }

    public abstract boolean isBillingReady();

    public abstract void purchaseProduct(String productId);

    public abstract void consumePurchase(String productId);

    public abstract void setDeveloperPayload(String playerID, String additionalInfo);

    public abstract void refreshPurchases();

    public abstract String getProductDetailsImplementation(String productId);

    public abstract void doSignInAfterGoogleLogin();

    public void onDestroy() {
    }
}
