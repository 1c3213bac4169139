package app.auth;

import android.content.Context;
import android.os.Looper;

import app.signin.GoogleSignInConnection;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * A factory for building the Google Sign In client.
 */
public final class GoogleSignInClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

    @Override
    public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper,
            com.google.android.gms.common.internal.b_2 settings, Object obj,
            com.google.android.gms.common.api.c_2.a_2 callbacks,
            com.google.android.gms.common.api.c_2.b_2 failedListener) {
        // obj carries the options for this API. A non-null value of any type other than
        // GoogleSignInOptions fails the cast; the connection gets the caller's looper and
        // callbacks.
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) obj;
        return new GoogleSignInConnection(context, looper, settings, googleSignInOptions, callbacks, failedListener);
    }
}
