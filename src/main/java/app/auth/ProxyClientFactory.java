package app.auth;

import android.content.Context;
import android.os.Looper;

import app.proxy.ProxyConnection;

/**
 * A factory for building the client of the auth proxy API.
 */
public final class ProxyClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper,
            com.google.android.gms.common.internal.b_2 settings, Object obj,
            com.google.android.gms.common.api.c_2.a_2 callbacks,
            com.google.android.gms.common.api.c_2.b_2 failedListener) {
        // obj carries the options for this API. A non-null value of any type other than
        // ProxyOptions fails this cast with ClassCastException.
        ProxyOptions options = (ProxyOptions) obj;
        return new ProxyConnection(context, looper, settings, options, callbacks, failedListener);
    }
}
