/*
 * Sets up, once per class load, the Api descriptor through which Google Sign In clients are built
 * and a zbd instance as the sign-in service; the clients themselves come from
 * GoogleSignInClientFactory whenever the descriptor is used.
 */
package app.auth;

import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.signin.internal.zbd;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Holds the API and the service used for Google Sign In.
 */
public final class GoogleSignInApi {

    public static final com.google.android.gms.auth.api.signin.GoogleSignInApi signInService;

    public static final com.google.android.gms.common.api.Api<GoogleSignInOptions> signInApi;

    static {
        com.google.android.gms.common.api.Api.ClientKey clientKey = new com.google.android.gms.common.api.Api.ClientKey<>();
        GoogleSignInClientFactory clientFactory = new GoogleSignInClientFactory();
        // Reading a ProxyApi field runs its static initializer first, so the proxy API exists
        // before this one is built.
        com.google.android.gms.common.api.Api<AuthProxyOptions> proxyApi = ProxyApi.proxyApi;
        signInApi = new com.google.android.gms.common.api.Api<>("Auth.GOOGLE_SIGN_IN_API", clientFactory, clientKey);
        com.google.android.gms.auth.api.proxy.ProxyApi proxyClient = ProxyApi.proxyClient;
        signInService = new zbd();
    }
}
