package app.auth;

import app.client.ProxyClient;
import app.signin.GoogleSignInService;
import app.signinapi.SignInService;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Holds the API and the service used for Google Sign In.
 */
public final class GoogleSignInApi {

    /**
     * Built once when the class is first loaded. Reading ProxyApi fields in the static block loads
     * ProxyApi first.
     */
    public static final SignInService signInService;

    public static final com.google.android.gms.common.api.a_2<GoogleSignInOptions> signInApi;

    static {
        com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
        GoogleSignInClientFactory clientFactory = new GoogleSignInClientFactory();
        com.google.android.gms.common.api.a_2<ProxyOptions> proxyApi = ProxyApi.proxyApi;
        // Registered under the name "Auth.GOOGLE_SIGN_IN_API"; its clients come from
        // GoogleSignInClientFactory.
        signInApi = new com.google.android.gms.common.api.a_2<>("Auth.GOOGLE_SIGN_IN_API", clientFactory, clientKey);
        ProxyClient proxyClient = ProxyApi.proxyClient;
        signInService = new GoogleSignInService();
    }
}
