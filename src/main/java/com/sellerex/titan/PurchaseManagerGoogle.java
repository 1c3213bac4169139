/*
 * Connects a game to Google Play billing, loads product details in batches, starts purchase flows
 * and records their outcomes for the shared PurchaseManager state. The constructor builds the
 * billing client with purchaseListener and starts the service connection, which reports its setup
 * result to a NotificationPresenter. refreshPurchases queues the known product ids, and
 * querySkuDetails sends one details request per call; SkuDetailsResponseHandler caches each result
 * in skuDetailsMap and calls querySkuDetails again until the queue is empty, then publishes the
 * JSON. purchaseProduct needs an id already in skuDetailsMap, so a refresh must finish first.
 * purchaseListener and the purchase failure path share pendingProductId and pendingPurchaseCount,
 * and consumePurchase works through purchasesToConsume by transaction id.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import billing.BillingHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManagerGoogle extends PurchaseManager {

    /**
     * Upper bound for takeProductBatch, so no single details request carries more than 20 ids.
     */
    final int MAX_PRODUCTS_PER_REQUEST = 20;

    public BillingClient billingClient;
    /**
     * Gate for billing work: purchaseProduct, consumePurchase and refreshPurchases go ahead only
     * when its a is 0. It starts as code 3 with a disconnect message, so those calls do nothing
     * until a 0 result is stored here.
     */
    public BillingResult lastBillingResult;
    /**
     * Error state of the details request chain now running; 0 means no error so far.
     * SkuDetailsResponseHandler stops chaining when it becomes non-zero, copies it into
     * productDetailsErrorCode, and then resets it.
     */
    public int lastErrorCode;
    public String lastErrorMessage;
    /**
     * Product whose buy flow was launched last. Results for ITEM_ALREADY_OWNED, USER_CANCELED and
     * ERROR carry no purchase, so purchaseListener files them under this id and then clears it to
     * "".
     */
    public String pendingProductId;
    /**
     * Set by setDeveloperPayload and sent as the accountId of the billing flow, but only when it
     * is non-null and non-empty.
     */
    public String developerPayload;
    /**
     * Filled by SkuDetailsResponseHandler, keyed by a() of each SkuDetails. purchaseProduct
     * ignores ids that are not in it, and getProductDetailsImplementation returns the JSON string
     * stored for an id.
     */
    public HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * Queue of ids still waiting for a details request. takeProductBatch drains it under a lock on
     * the Vector, and refreshPurchases refills it only when it is empty.
     */
    public final Vector<String> pendingProductIds;

    /**
     * Uses GameApp.getInstance() as the Context, not the gameApp argument. Field initialisers run
     * once super returns and before this body, so purchaseListener already holds its listener
     * here.
     */
    public PurchaseManagerGoogle(GameApp gameApp, String debuggerHint) {
        super(gameApp);
        GameApp context = GameApp.getInstance();
        PurchasesUpdatedListener listener = this.purchaseListener;
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        } else {
            this.billingClient = new BillingClientImpl(null, context, listener);
        }

        this.pendingProductIds = new Vector();
        this.lastErrorMessage = "";
        this.lastErrorCode = 0;
        this.pendingProductId = "";
        this.developerPayload = "";

        this.skuDetailsMap = new HashMap<String, SkuDetails>();

        // Until the setup callback reports back, this code 3 keeps isBillingReady false and makes
        // refreshPurchases report code -100.
        this.lastBillingResult = new BillingResult();
        this.lastBillingResult.a = 3;
        this.lastBillingResult.b = "onBillingServiceDisconnected";

        BillingClient billingClient = this.billingClient;
        NotificationPresenter internalListener = new NotificationPresenter(this);
        BillingClientImpl client = (BillingClientImpl) billingClient;
        // Starts the connection. A client that is already ready reports v_2.i at once. Otherwise
        // the branch depends on client.a: 1 reports v_2.c, 3 reports v_2.j, and any other value
        // sets it to 1 and tries to bind the service.
        if (client.isReady()) {
            int level = BillingHelper.logLevel;
            internalListener.onBillingSetupFinished(com.android.billingclient.api.v_2.i);
        } else {
            int state = client.a;
            if (state == 1) {
                int level = BillingHelper.logLevel;
                internalListener.onBillingSetupFinished(com.android.billingclient.api.v_2.c);
            } else if (state == 3) {
                int level = BillingHelper.logLevel;
                internalListener.onBillingSetupFinished(com.android.billingclient.api.v_2.j);
            } else {
                client.a = 1;
                androidx.appcompat.widget.m_2 broadcastManager = client.d;
                com.android.billingclient.api.z_2 receiver = (com.android.billingclient.api.z_2) broadcastManager.b;
                Context context2 = (Context) broadcastManager.a;
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The receiver.b flag means the PURCHASES_UPDATED receiver is registered at most
                // once, even if setup runs again.
                if (!receiver.b) {
                    context2.registerReceiver((com.android.billingclient.api.z_2) receiver.c.b, intentFilter);
                    receiver.b = true;
                }

                int level = BillingHelper.logLevel;
                // The object stored in client.g is the connection passed to bindService below. It
                // is built with internalListener, so a successful bind reports its setup result
                // later, not from this constructor.
                client.g = new com.android.billingclient.api.u_2(client, internalListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first resolved service is tried. It is bound only if it belongs to
                // com.android.vending and has a class name; if it does not, or bindService returns
                // false, the code falls through to report v_2.b.
                List<ResolveInfo> intentServices = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (intentServices != null && !intentServices.isEmpty()) {
                    ServiceInfo serviceInfo = intentServices.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent serviceIntent = new Intent(intent);
                            serviceIntent.setComponent(component);
                            serviceIntent.putExtra("playBillingLibraryVersion", client.b);
                            if (client.e.bindService(serviceIntent, client.g, 1)) {
                                return;
                            }
                        }
                    }
                }

                // The billing service could not be bound: report it as unavailable
                client.a = 0;
                internalListener.onBillingSetupFinished(com.android.billingclient.api.v_2.b);
            }
        }
    }

    @Override
    public boolean isBillingReady() {
        // Reads the stored setup result rather than asking the client, unlike isBillingAvailable.
        return this.lastBillingResult.a == 0;
    }

    @Override
    public void purchaseProduct(String productId) {
        // Returns quietly when billing is not ready or the id has no cached details. The caller
        // gets no failure entry in either case.
        if (this.lastBillingResult.a != 0) {
            return;
        }

        SkuDetails skuDetails = this.skuDetailsMap.get(productId);
        if (skuDetails == null) {
            return;
        }

        // Recorded before launch so that purchaseListener can file a cancel or error against this
        // id.
        this.pendingProductId = productId;

        synchronized(this) {
            // Lowered in purchaseListener for each accepted OK purchase and for
            // ITEM_ALREADY_OWNED, USER_CANCELED and ERROR, and below for any other launch
            // failure, never below 0.
            this.pendingPurchaseCount++;
        }

        // The current activity launches the purchase screen, and its intent is checked for a
        // PROXY_PACKAGE extra.
        Activity launchActivity = GameApp.getInstance();
        ArrayList<SkuDetails> skuDetailsParamsList = new ArrayList<>();
        skuDetailsParamsList.add(skuDetails);
        String accountId = null;
        // With a non-empty payload such as "p1", flowParams.b is non-null, so the launch needs
        // client.k to be true or it fails with v_2.f.
        if (this.developerPayload != null && !this.developerPayload.isEmpty()) {
            accountId = this.developerPayload;
        }

        BillingClient billingClient = this.billingClient;
        Activity activity = launchActivity;
        ArrayList<SkuDetails> skuDetailsParams = skuDetailsParamsList;

        // Checks on the SKU list. The list built above holds exactly one non-null entry, so none
        // of these throw and the multi-SKU type and package checks are skipped.
        if (skuDetailsParams.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }

        for (int index = 0; index < skuDetailsParams.size(); ++index) {
            if (skuDetailsParams.get(index) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }

        if (skuDetailsParams.size() > 1) {
            SkuDetails it = skuDetailsParams.get(0);
            String hasNewBillingInfo = it.b();
            int count = skuDetailsParams.size();

            for (int index = 0; index < count; ++index) {
                SkuDetails other = skuDetailsParams.get(index);
                if (!hasNewBillingInfo.equals("play_pass_subs") && !other.b().equals("play_pass_subs") && !hasNewBillingInfo.equals(other.b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }

            String billingFlow1 = it.c();
            int packageCount = skuDetailsParams.size();

            for (int index = 0; index < packageCount; ++index) {
                SkuDetails other = skuDetailsParams.get(index);
                if (!hasNewBillingInfo.equals("play_pass_subs") && !other.b().equals("play_pass_subs") && !billingFlow1.equals(other.c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }

        // Of the flow options, only a, b and g can be set here: a comes from whether the first
        // SKU's c() is non-empty, b from the payload, and g from the list. h stays false and f
        // stays 0.
        BillingFlowParams flowParams = new BillingFlowParams();
        flowParams.a = !skuDetailsParams.get(0).c().isEmpty();
        flowParams.b = accountId;
        flowParams.e = null;
        flowParams.c = null;
        flowParams.d = null;
        flowParams.f = 0;
        flowParams.g = skuDetailsParams;
        flowParams.h = false;
        BillingClientImpl client = (BillingClientImpl) billingClient;
        BillingResult result;
        // Each failure branch sets result, passes it to client.g and leaves the block. The code
        // after the block therefore sees exactly one result, and a successful launch falls through
        // to v_2.i.
        launch: {
            if (!client.isReady()) {
                result = com.android.billingclient.api.v_2.j;
                client.g(result);
            } else {
                ArrayList<SkuDetails> skuList = new ArrayList<>();
                skuList.addAll(flowParams.g);
                SkuDetails firstSku = skuList.get(0);
                String firstSkuType = firstSku.b();
                // Feature checks run in this order: a subs SKU needs client.h, a SKU to replace
                // needs client.i, any extra option needs client.k, and more than one SKU needs
                // client.p. The first check that fails decides the result.
                if (firstSkuType.equals("subs") && !client.h) {
                    int level = BillingHelper.logLevel;
                    result = com.android.billingclient.api.v_2.l;
                    client.g(result);
                } else {
                    String skuToReplace = flowParams.c;
                    if (skuToReplace != null && !client.i) {
                        int level = BillingHelper.logLevel;
                        result = com.android.billingclient.api.v_2.m;
                        client.g(result);
                    } else if ((flowParams.h || flowParams.b != null || flowParams.e != null || flowParams.f != 0 || flowParams.a) && !client.k) {
                        int level = BillingHelper.logLevel;
                        result = com.android.billingclient.api.v_2.f;
                        client.g(result);
                    } else if (skuList.size() > 1 && !client.p) {
                        int level = BillingHelper.logLevel;
                        result = com.android.billingclient.api.v_2.n;
                        client.g(result);
                    } else {
                        // Joins the SKU strings with ", ", for example "x, y" for two SKUs. Only
                        // its length is used later.
                        String skuNames = "";
                        for (int index = 0; index < skuList.size(); index++) {
                            String prefix = String.valueOf(skuNames);
                            String item = String.valueOf(skuList.get(index));
                            int prefixLength = prefix.length();
                            int itemLength = item.length();
                            skuNames = android.support.v4.media.b_2.a(new StringBuilder(prefixLength + itemLength), prefix, item);
                            if (index < skuList.size() - 1) {
                                skuNames = String.valueOf(skuNames).concat(", ");
                            }
                        }
                        int namesLength = String.valueOf(skuNames).length();
                        int typeLength = firstSkuType.length();
                        new StringBuilder(namesLength + 41 + typeLength);
                        int level = BillingHelper.logLevel;
                        Future future;
                        // With client.k set, the request goes out as a Bundle task (f0_2).
                        // Otherwise one of the two l_2 task forms is used, chosen by whether a SKU
                        // to replace is set.
                        if (client.k) {
                            boolean extraParamsSupported = client.l;
                            boolean pendingPurchasesEnabled = client.q;
                            // Each optional key is added only when its value is non-empty. Keys
                            // whose value is a null literal are never added, because
                            // TextUtils.isEmpty(null) is true.
                            Bundle bundle = com.android.billingclient.api.b_2.a("playBillingLibraryVersion", client.b);
                            int prorationMode = flowParams.f;
                            if (prorationMode != 0) {
                                bundle.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(flowParams.b)) {
                                bundle.putString("accountId", flowParams.b);
                            }
                            if (!TextUtils.isEmpty(flowParams.e)) {
                                bundle.putString("obfuscatedProfileId", flowParams.e);
                            }
                            if (flowParams.h) {
                                bundle.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(flowParams.c)) {
                                bundle.putStringArrayList("skusToReplace",
                                        new ArrayList<>(Arrays.asList(new String[]{flowParams.c})));
                            }
                            if (!TextUtils.isEmpty(flowParams.d)) {
                                bundle.putString("oldSkuPurchaseToken", flowParams.d);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // Pending purchases are enabled only when both client.l and client.q
                            // are true.
                            if (extraParamsSupported && pendingPurchasesEnabled) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            int skuCount = skuList.size();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            // Builds per-SKU lists that line up by index. org.json optString
                            // returns "" for a missing key, so a SKU without an offer still takes
                            // its slot. Two SKUs where only the first has offer_id "o1" give
                            // ["o1", ""].
                            for (int index = 0; index < skuCount; index++) {
                                SkuDetails details = skuList.get(index);
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                String originalJson = details.a;
                                String offerIdToken = "";
                                try {
                                    offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                                } catch (JSONException e) {
                                    // a missing offer token is sent as an empty string
                                }
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferType |= offerType != 0;
                            }
                            // Each offer list is sent only if at least one SKU has a non-empty
                            // value, or a non-zero offer_type. Offer tokens also need client.n;
                            // without it the launch fails with v_2.g before any task is scheduled.
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (hasOfferIdToken) {
                                if (!client.n) {
                                    result = com.android.billingclient.api.v_2.g;
                                    client.g(result);
                                    break launch;
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            boolean hasSkuPackageName;
                            if (!TextUtils.isEmpty(firstSku.c())) {
                                bundle.putString("skuPackageName", firstSku.c());
                                hasSkuPackageName = true;
                            } else {
                                hasSkuPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // SKUs after the first are sent as two parallel lists of a() and b()
                            // values. With the single SKU used here, this block never runs.
                            if (skuList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuList.size() - 1);
                                for (int index = 1; index < skuList.size(); index++) {
                                    additionalSkus.add(skuList.get(index).a());
                                    additionalSkuTypes.add(skuList.get(index).b());
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                            // Forwards the proxy package from the launching activity's intent,
                            // with its version name. If the package is not installed, the version
                            // is sent as the fallback string instead.
                            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion",
                                            client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // Order of choice: client.o together with a skuPackageName gives 15,
                            // otherwise client.l gives 9, otherwise 7 or 6 depending on
                            // flowParams.h. Here h is false, so the last case gives 6.
                            int apiVersion;
                            if (client.o && hasSkuPackageName) {
                                apiVersion = 15;
                            } else if (client.l) {
                                apiVersion = 9;
                            } else {
                                apiVersion = flowParams.h ? 7 : 6;
                            }
                            future = client.h(new com.android.billingclient.api.f0_2(client, apiVersion, firstSku, firstSkuType, flowParams, bundle),
                                    5000L, null);
                        } else {
                            future = skuToReplace != null
                                    ? client.h(new com.android.billingclient.api.l_2(client, flowParams, firstSku), 5000L, null)
                                    : client.h(new com.android.billingclient.api.l_2(client, firstSku, firstSkuType), 5000L, null);
                        }
                        // Waits at most 5000 ms for the task's Bundle. A non-zero response code in
                        // it becomes the result. On 0, the BUY_INTENT is handed to
                        // ProxyBillingActivity, and the real purchase outcome arrives later
                        // through purchaseListener.
                        try {
                            Bundle buyBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = BillingHelper.getResponseCode(buyBundle, "BillingClient");
                            String debugMessage = BillingHelper.getDebugMessage(buyBundle, "BillingClient");
                            if (responseCode != 0) {
                                int errorLevel = BillingHelper.logLevel;
                                result = new BillingResult();
                                result.a = responseCode;
                                result.b = debugMessage;
                                client.g(result);
                                break launch;
                            }
                            Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                            buyIntent.putExtra("BUY_INTENT", (PendingIntent) buyBundle.getParcelable("BUY_INTENT"));
                            activity.startActivity(buyIntent);
                        } catch (TimeoutException | CancellationException e) {
                            int messageLength = String.valueOf(skuNames).length();
                            new StringBuilder(messageLength + 68);
                            int timeoutLevel = BillingHelper.logLevel;
                            result = com.android.billingclient.api.v_2.k;
                            client.g(result);
                            break launch;
                        } catch (Exception e) {
                            int messageLength = String.valueOf(skuNames).length();
                            new StringBuilder(messageLength + 69);
                            int failureLevel = BillingHelper.logLevel;
                            result = com.android.billingclient.api.v_2.j;
                            client.g(result);
                            break launch;
                        }
                        result = com.android.billingclient.api.v_2.i;
                    }
                }
            }
        }

        // If pendingProductId still equals this id, the failure is recorded here. Clearing the id
        // and lowering the counter here means a launch failure is counted once, not again by
        // purchaseListener.
        if (result.a != 0) {
            BillingProductFailed failure = new BillingProductFailed();
            failure.productId = productId;
            failure.errorCode = result.a;
            failure.message = result.b;
            // Codes that purchaseListener handled have cleared pendingProductId already.
            if (productId.equals(this.pendingProductId)) {
                failedPurchases.add(failure);
                this.pendingProductId = "";
                synchronized (this) {
                    this.pendingPurchaseCount = Math.max(this.pendingPurchaseCount - 1, 0);
                }
            }
        }
    }

    @Override
    public void consumePurchase(String productId) {
        // The argument is compared with transactionId, which purchaseListener fills from the
        // purchase's orderId, not with productId. Only the first match is handled.
        for (int i = 0; i < this.purchasesToConsume.size(); i++) {
            PurchaseInfo info = this.purchasesToConsume.get(i);
            if (productId.equals(info.transactionId)) {
                // The entry is removed before the readiness check, so when billing is not ready it
                // is dropped without any consume call. A null token throws only after the removal.
                this.purchasesToConsume.remove(i);
                if (this.lastBillingResult.a == 0) {
                    if (info.purchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    ConsumeParams consumeParams = new ConsumeParams();
                    consumeParams.a = info.purchaseToken;
                    ConsumeResponseHandler consumeResponseListener = new ConsumeResponseHandler(this);
                    BillingClient billingClient = this.billingClient;
                    BillingClientImpl client = (BillingClientImpl) billingClient;
                    if (client.isReady()) {
                        // Schedules the consume with a 30000 ms limit. ConsumeResponseHandler
                        // receives the outcome, and the b0_2 object is also built with it.
                        Future future = client.h(new com.android.billingclient.api.l_2(client, consumeParams, consumeResponseListener), 30000L,
                                new com.android.billingclient.api.b0_2(consumeResponseListener, consumeParams));
                        // A null future means the task could not be scheduled; the handler gets
                        // client.d().
                        if (future == null) {
                            consumeResponseListener.onConsumeResponse(client.d(), consumeParams.a);
                        }
                    } else {
                        // When the client is not ready, the handler receives v_2.j at once with
                        // the token, so it still gets exactly one response.
                        BillingResult unavailable = com.android.billingclient.api.v_2.j;
                        consumeResponseListener.onConsumeResponse(unavailable, consumeParams.a);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void setDeveloperPayload(String playerID, String additionalInfo) {
        // Only playerID is kept, and additionalInfo is not used. An empty or null playerID leaves
        // the flow without an accountId.
        this.developerPayload = playerID;
    }

    @Override
    public void refreshPurchases() {
        // Clears the error state left by any earlier chain, so a new chain starts with code 0.
        this.lastErrorMessage = "";
        this.lastErrorCode = 0;
        // Without billing, no request is sent and the error is published at once: response codes 2
        // and -3 give -101, and any other code gives -100. For example, the initial code 3 gives
        // -100.
        if (this.lastBillingResult.a != 0) {
            this.productDetailsJson = "";
            this.productDetailsErrorMessage = "No Billing service available";
            int responseCode = this.lastBillingResult.a;
            if (responseCode != 2 && responseCode != -3) {
                this.productDetailsErrorCode = -100;
            } else {
                this.productDetailsErrorCode = -101;
            }
        } else {
            // The queue is refilled only when it is empty, so ids left behind by a chain that
            // stopped on an error are requested next time without being added twice.
            if (this.pendingProductIds.isEmpty()) {
                this.pendingProductIds.addAll(this.productIds);
            }

            // A fresh array collects the JSON of every batch in this chain.
            this.querySkuDetails(new JSONArray());
        }
    }

    /**
     * Removes and returns up to batchSize ids of the given type, keeping queue order. batchSize is
     * capped by the size of the whole queue, not by the number of matching ids. With 25 queued ids
     * of which 22 are in-app, the first call takes 20; with 2 in-app and 3 subs left, batchSize is
     * 5 but only the 2 in-app ids come out.
     */
    public final ArrayList<String> takeProductBatch(final String productType) {
        synchronized(this.pendingProductIds) {
            int batchSize = Math.min(pendingProductIds.size(), this.MAX_PRODUCTS_PER_REQUEST);
            ArrayList<String> result = new ArrayList(batchSize);
            Iterator<String> scan = pendingProductIds.iterator();
            while (scan.hasNext()) {
                String productId = scan.next();
                String productId2 = getProductType(productId);
                if (!productId2.equals(productType)) {
                    continue;
                }
                result.add(productId);
                scan.remove();
                if (result.size() >= batchSize) {
                    break;
                }
            }
            return result;
        }
    }


    /**
     * One instance per request. Each one gets the same detailsJson array, so results pile up
     * across the whole chain.
     */
    public class SkuDetailsResponseHandler implements SkuDetailsResponseListener {
        public JSONArray detailsJson;

        public SkuDetailsResponseHandler(JSONArray results) {
            this.detailsJson = results;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
            int responseCode = result.a;
            // Only an OK response adds details. Other codes leave lastErrorCode at 0, so the chain
            // still moves on to the next batch and that batch's ids end up with no details.
            if(responseCode == BillingClient.BillingResponseCode.OK) {
                if(skuDetailsList != null) {
                    skuDetailsList.size();
                    try {
                        // A JSONException stops processing of the rest of this list and sets -2.
                        // Details already put into the map stay there.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            skuDetailsMap.put(skuDetails.a(), skuDetails);
                            JSONObject productJson = new JSONObject(skuDetails.a);
                            this.detailsJson.put(productJson);
                        }
                    } catch (JSONException e2) {
                        lastErrorMessage = e2.getMessage();
                        lastErrorCode = -2;
                        GameApp.debuggerException(e2);
                    }
                } else {
                    // An OK response with a null list is recorded as -3, which ends the chain.
                    lastErrorMessage = "<>";
                    lastErrorCode = -3;
                }
            }

            // Keeps chaining while ids remain and no error has been set. An error stops the chain
            // and publishes the partial results, leaving the rest of the ids queued.
            if(!pendingProductIds.isEmpty() && lastErrorCode == 0) {
                // Process next batch of products
                querySkuDetails(this.detailsJson);
                return;
            }

            // Publishes the collected JSON and the chain's error. The lastError fields are then
            // reset, so the next refresh starts clean.
            synchronized (this.detailsJson) {
                synchronized (PurchaseManagerGoogle.this.productDetailsJson) {
                    PurchaseManagerGoogle.this.productDetailsJson = this.detailsJson.toString();
                }
            }

            String productDetails = PurchaseManagerGoogle.this.productDetailsJson;

            PurchaseManagerGoogle.this.productDetailsErrorMessage = PurchaseManagerGoogle.this.lastErrorMessage;
            PurchaseManagerGoogle.this.productDetailsErrorCode = PurchaseManagerGoogle.this.lastErrorCode;

            PurchaseManagerGoogle.this.lastErrorMessage = "";
            PurchaseManagerGoogle.this.lastErrorCode = 0;
        }
    }

    /**
     * Sends at most one details request per call. If the queue holds only ids whose type is
     * neither INAPP nor SUBS, both lists come back empty, no request is sent, those ids stay
     * queued, and productDetailsJson is not updated.
     */
    public final void querySkuDetails(JSONArray results) {
        if (this.pendingProductIds.isEmpty()) {
            return;
        }

        Integer.toString(pendingProductIds.size());

        ArrayList<String> skuList;
        // One request per call. In-app ids go first; subscriptions are taken from the queue only
        // once no in-app id is left, so none is taken without being requested.
        ArrayList<String> inappList = takeProductBatch(BillingClient.SkuType.INAPP);
        ArrayList<String> subscriptionList = inappList.isEmpty() ? takeProductBatch(BillingClient.SkuType.SUBS) : new ArrayList<String>();

        SkuDetailsResponseHandler responseHandler = new SkuDetailsResponseHandler(results);

        // Each request carries a single SKU type, INAPP first, matching the type of the batch that
        // was taken.
        if (!inappList.isEmpty()) {
            skuList = new ArrayList<>(inappList);
            BillingClient run = this.billingClient;
            SkuDetailsParams params = new SkuDetailsParams();
            params.a = BillingClient.SkuType.INAPP;
            params.b = skuList;
            run.querySkuDetailsAsync(params, responseHandler);
        } else if (!subscriptionList.isEmpty()) {
            skuList = new ArrayList<>(subscriptionList);
            BillingClient run = this.billingClient;
            SkuDetailsParams params = new SkuDetailsParams();
            params.a = BillingClient.SkuType.SUBS;
            params.b = skuList;
            run.querySkuDetailsAsync(params, responseHandler);
        }
    }

    /**
     * Created during field initialisation and passed to the billing client by the constructor. It
     * turns OK purchases into pendingPurchases and files the other handled codes against
     * pendingProductId.
     */
    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int responseCode = result.a;

            if (purchases != null) {
                for(Purchase purchase : purchases) {
                    String orderId = purchase.c.optString("orderId");
                    String productId = purchase.c.optString("productId");
                    String receipt = purchase.a();
                    int purchaseState = purchase.c.optInt("purchaseState", 1);
                }
            }

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if(purchases != null)
                {
                    for(Purchase purchase : purchases) {
                        // A purchase is kept only if its fields a and b, copied into purchaseData
                        // and signature, are non-null, and its productId and token are both
                        // non-empty.
                        if(purchase.a != null) {
                            try {
                                if (purchase.b != null) {
                                    String receipt = purchase.a();
                                    String productId = purchase.c.optString("productId");
                                    if (productId != null && !productId.isEmpty() && receipt != null && !receipt.isEmpty()) {
                                        PurchaseInfo purchaseInfo = new PurchaseInfo();
                                        purchaseInfo.transactionId = purchase.c.optString("orderId");
                                        purchaseInfo.productId = productId;
                                        purchaseInfo.purchaseData = purchase.a;
                                        purchaseInfo.signature = purchase.b;
                                        purchaseInfo.purchaseToken = receipt;

                                        // Only products that this manager knows about are accepted
                                        if (!productId.isEmpty() && (productIds.isEmpty() || productIds.contains(productId))) {
                                            // A missing purchaseState counts as 1. A state of 4
                                            // gives status 2, which is neither added nor counted
                                            // down, so the pending count stays raised for that
                                            // purchase.
                                            int status = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;

                                            if (status != 0 && status == 1) {
                                                pendingPurchases.add(purchaseInfo);
                                                synchronized (PurchaseManagerGoogle.this) {
                                                    pendingPurchaseCount = Math.max(pendingPurchaseCount - 1, 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                GameApp.debuggerException(e);
                            }
                        }
                    }
                }
            }

            // Each of these three codes records one entry for pendingProductId, clears it and
            // lowers the counter, never below 0. Any other non-OK code changes nothing here.
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                BillingProductFailed failure = new BillingProductFailed();
                failure.errorCode = result.a;
                failure.message = result.b;
                failure.productId = pendingProductId;
                failedPurchases.add(failure);
                pendingProductId = "";

                synchronized (PurchaseManagerGoogle.this) {
                    pendingPurchaseCount = Math.max(pendingPurchaseCount - 1, 0);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                cancelledPurchases.add(pendingProductId);
                pendingProductId = "";

                synchronized (PurchaseManagerGoogle.this) {
                    pendingPurchaseCount = Math.max(pendingPurchaseCount - 1, 0);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
                BillingProductFailed failure = new BillingProductFailed();
                failure.errorCode = result.a;
                failure.message = result.b;
                failure.productId = pendingProductId;
                failedPurchases.add(failure);
                pendingProductId = "";

                synchronized (PurchaseManagerGoogle.this) {
                    pendingPurchaseCount = Math.max(pendingPurchaseCount - 1, 0);
                }
            }
        }
    };

    @Override
    public String getProductDetailsImplementation(String productId) {
        // Returns the JSON string cached for the id, or "" when no details were loaded for it.
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        if(skuDetails == null) {
            return "";
        }
        return skuDetails.a;
    }

    @Override
    public void doSignInAfterGoogleLogin() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isBillingAvailable() {
        // Asks the client directly, so it can differ from isBillingReady, which reads
        // lastBillingResult.
        return this.billingClient.isReady();
    }
}
