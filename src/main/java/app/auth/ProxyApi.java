package app.auth;

import app.client.ProxyClient;

/**
 * Both fields are built once, when the class is first used.
 */
public final class ProxyApi {
    public static final ProxyClient proxyClient;

    public static final com.google.android.gms.common.api.a_2<ProxyOptions> proxyApi;

    static {
        com.google.android.gms.common.api.a_2.g_2 clientKey = new com.google.android.gms.common.api.a_2.g_2<>();
        ProxyClientFactory clientFactory = new ProxyClientFactory();
        // Registered under the name "Auth.PROXY_API"; its clients come from ProxyClientFactory.
        proxyApi = new com.google.android.gms.common.api.a_2<>("Auth.PROXY_API", clientFactory, clientKey);
        proxyClient = new ProxyClient(1);
    }
}
