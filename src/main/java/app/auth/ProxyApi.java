/*
 * Creates, in a static initializer, the proxy Api descriptor with a new client key and a
 * ProxyClientFactory, and copies the proxy client from AuthProxy.ProxyApi into proxyClient.
 */
package app.auth;

import com.google.android.gms.auth.api.AuthProxyOptions;
import com.google.android.gms.auth.api.AuthProxy;

public final class ProxyApi {
    public static final com.google.android.gms.auth.api.proxy.ProxyApi proxyClient;

    public static final com.google.android.gms.common.api.Api<AuthProxyOptions> proxyApi;

    static {
        com.google.android.gms.common.api.Api.ClientKey clientKey = new com.google.android.gms.common.api.Api.ClientKey<>();
        ProxyClientFactory clientFactory = new ProxyClientFactory();
        proxyApi = new com.google.android.gms.common.api.Api<>("Auth.PROXY_API", clientFactory, clientKey);
        proxyClient = AuthProxy.ProxyApi;
    }
}
