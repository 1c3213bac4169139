/*
 * Turns the options object handed over for the sign-in Api into GoogleSignInOptions and builds a
 * zbe client from it, passing the context, looper, settings and both callbacks through unchanged.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.internal.zbe;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * A factory for building the Google Sign In client.
 */
public final class GoogleSignInClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder {

    @Override
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper,
            com.google.android.gms.common.internal.ClientSettings settings, Object obj,
            com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks callbacks,
            com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener) {
        // A null obj passes the cast; a value of any other type throws ClassCastException.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) obj;
        return new zbe(context, looper, settings, googleSignInOptions, callbacks, failedListener);
    }
}
