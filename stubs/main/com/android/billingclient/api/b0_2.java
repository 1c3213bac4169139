package com.android.billingclient.api;

/** Stand-in for the Play billing library under the names the shell calls (see README): a consume the store did not answer in time. */
public final class b0_2 implements Runnable {
    private final ConsumeResponseListener listener;
    private final ConsumeParams params;

    public b0_2(ConsumeResponseListener listener, ConsumeParams params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.onConsumeResponse(v_2.k, params.a);
    }
}
