package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.appcompat.widget.m_2;
import billing.BillingHelper;
import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Stand-in for the Play billing library under the names the shell calls (see README): the client
 * whose connection the shell starts itself. Calls to the store run on a worker thread; answers
 * come back on the UI thread.
 */
public class BillingClientImpl extends BillingClient {
    /** Connection state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    /** Library version, sent to the store. */
    public final String b;
    public final m_2 d;
    public final Context e;
    /** The bound store, while connected. */
    public IInAppBillingService f;
    public u_2 g;
    /** What the store supports: subscriptions, subscription updates, extra parameters, v9 flows,
     *  offer tokens, v15 flows, several products at once, pending purchases. */
    public boolean h, i, k, l, n, o, p, q;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "billing");
        thread.setDaemon(true);
        return thread;
    });

    public BillingClientImpl(String version, Context context, PurchasesUpdatedListener listener) {
        b = version != null ? version : "3.0";
        e = context.getApplicationContext();
        d = new m_2(e, new z_2(listener));
    }

    @Override
    public boolean isReady() {
        return a == 2 && f != null && g != null;
    }

    /** Reports a result of the buy flow to the purchases listener. */
    public void g(BillingResult result) {
        d.b.a.onPurchasesUpdated(result, null);
    }

    /** Runs task on the worker; onTimeout runs on the UI thread if it has not ended by then. Null when it can't run. */
    public <T> Future<T> h(Callable<T> task, long timeoutMillis, final Runnable onTimeout) {
        final Future<T> future;
        try {
            future = worker.submit(task);
        } catch (RejectedExecutionException ex) {
            return null;
        }
        ui.postDelayed(() -> {
            if (!future.isDone() && future.cancel(true) && onTimeout != null) {
                onTimeout.run();
            }
        }, timeoutMillis);
        return future;
    }

    /** The result when a call could not be scheduled. */
    public BillingResult d() {
        return a == 2 ? new BillingResult(6, "The call could not be scheduled.") : v_2.j;
    }

    @Override
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            listener.onSkuDetailsResponse(v_2.j, null);
            return;
        }
        h(() -> {
            Bundle skus = new Bundle();
            // Sends every id in one request, however many; the library splits the list into
            // requests of 20 ids.
            skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(params.b));
            // If this call throws, the future ends with the exception and isDone is then true, so
            // neither the listener nor the timeout runs; the library catches it and answers
            // SERVICE_DISCONNECTED.
            Bundle answer = f.getSkuDetails(e.getPackageName(), params.a, skus);
            BillingResult result = new BillingResult(BillingHelper.getResponseCode(answer, "BillingClient"),
                    BillingHelper.getDebugMessage(answer, "BillingClient"));
            List<SkuDetails> details = null;
            if (result.a == 0) {
                details = new ArrayList<>();
                // A missing DETAILS_LIST throws here; the library checks for a null list and
                // answers with an error code instead.
                for (String json : answer.getStringArrayList("DETAILS_LIST")) {
                    details.add(new SkuDetails(json));
                }
            }
            final List<SkuDetails> answered = details;
            ui.post(() -> listener.onSkuDetailsResponse(result, answered));
            return null;
        }, 30000L, () -> listener.onSkuDetailsResponse(v_2.k, null));
    }

    /** Posts a consume's result to its listener on the UI thread. */
    void consumed(final ConsumeResponseListener listener, final int code, final String token) {
        ui.post(() -> listener.onConsumeResponse(new BillingResult(code, ""), token));
    }
}
