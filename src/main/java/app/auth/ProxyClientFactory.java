package app.auth;

import com.google.android.gms.auth.api.AuthProxyOptions;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.auth.zzbe;

/**
 * A factory for building the client of the auth proxy API.
 */
public final class ProxyClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

    @Override
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper,
            com.google.android.gms.common.internal.ClientSettings settings, Object obj,
            com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks,
            com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
        // obj carries the options for this API. A non-null value of any type other than
        // AuthProxyOptions fails this cast with ClassCastException.
        AuthProxyOptions options = (AuthProxyOptions) obj;
        return new zzbe(context, looper, settings, options, callbacks, failedListener);
    }
}
