/*
 * Answers for the Play billing service inside the test process. install registers this binder so
 * that binding the billing intent returns it. The three billing calls answer from memory and print
 * and record each request in requests, and the tokens of paid purchases stay in owned until they
 * are consumed.
 */
package com.sellerex.titan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the device's Play Store billing service, bound in-process. It sells every product
 * it is asked about, and the buyer cancels every purchase (nothing is paid) unless a test that
 * holds this store sets paid.
 */
public final class PlayStore extends Binder implements IInAppBillingService {
    private static final String SERVICE = "com.android.vending.billing.InAppBillingService";

    private final Application app;
    private final AtomicInteger orders = new AtomicInteger();
    private final Set<String> owned = ConcurrentHashMap.newKeySet();
    /** The requests, e.g. "inapp [gem0, gem1]" for details or "consume TOKEN", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The buyer pays: set only by a test's own code. */
    public volatile boolean paid;

    private PlayStore(Application app) {
        this.app = app;
    }

    /** Puts the store's billing service on the device, for the billing client to find and bind. */
    public static PlayStore install(Application app) {
        PlayStore store = new PlayStore(app);
        Intent bind = new Intent(SERVICE + ".BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = SERVICE;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        ComponentName component = new ComponentName("com.android.vending", SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(component), component, store);
        return store;
    }

    @Override
    public Bundle getSkuDetails(String packageName, String type, Bundle skus) {
        ArrayList<String> ids = skus.getStringArrayList("ITEM_ID_LIST");
        String request = type + " " + ids;
        requests.add(request);
        System.out.println("play store <- details " + request);
        ArrayList<String> details = new ArrayList<>();
        // Each product's details carry only its id, its type and a title equal to the id, with no
        // price fields, unlike the Play Store's real answers.
        for (String id : ids) {
            details.add(json("productId", id, "type", type, "title", id));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, Bundle extras) {
        int order = orders.incrementAndGet();
        Intent outcome = new Intent("com.android.vending.billing.PURCHASES_UPDATED").setPackage(packageName);
        if (paid) {
            String token = "token." + order;
            owned.add(token);
            outcome.putExtra("RESPONSE_CODE", 0);
            outcome.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(json(
                    "orderId", "GPA." + order, "productId", sku, "purchaseToken", token, "purchaseState", "0"))));
            outcome.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of("unsigned")));
        } else {
            outcome.putExtra("RESPONSE_CODE", 1);
            outcome.putExtra("DEBUG_MESSAGE", "The buyer cancelled.");
        }
        System.out.println("play store <- buy " + sku + (paid ? ": paid" : ": cancelled by the buyer"));
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(app, order, outcome, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public int consumePurchase(String packageName, String purchaseToken) {
        requests.add("consume " + purchaseToken);
        boolean was = owned.remove(purchaseToken);
        System.out.println("play store <- consume " + purchaseToken + (was ? "" : ": not owned"));
        return was ? 0 : 8;
    }

    private static String json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
