package com.sellerex.titan.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the device's web engine (a Robolectric shadow of WebView): a page load tells the
 * WebViewClient that it started, then that it finished or failed, and goes into the history. The
 * device has no network beyond this machine: about: and data: pages load, http(s) pages load when
 * 127.0.0.1 or localhost answers on their port, anything else fails.
 */
@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {
    /** The web view that got a client last: the one Device acts on. */
    static WebView last;

    @RealObject
    private WebView real;

    @Override
    @Implementation
    protected void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        last = real;
    }

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        navigate(url);
    }

    @Override
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // WebView renders the data without fetching the base URL. Here the base URL goes through
        // reach, so an http(s) base on another host fails instead of showing the data.
        navigate(baseUrl != null ? baseUrl : "about:blank");
    }

    @Override
    @Implementation
    protected void goBack() {
        boolean back = canGoBack();
        super.goBack();
        if (back) {
            load(getUrl());
        }
    }

    @Override
    @Implementation
    protected void reload() {
        super.reload();
        load(getUrl());
    }

    /** A new page: into the history, then loaded. */
    void navigate(String url) {
        pushEntryToHistory(url);
        load(url);
    }

    private void load(final String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
            client.onPageStarted(real, url, null);
            String error = reach(url);
            if (error == null) {
                client.onPageFinished(real, url);
            } else {
                // WebView gives an unresolved host ERROR_HOST_LOOKUP and calls onPageFinished
                // after errors too. Here every failure is ERROR_CONNECT with no onPageFinished.
                client.onReceivedError(real, WebViewClient.ERROR_CONNECT, error, url);
            }
        });
    }

    /** Null when the page can be had, else why not. */
    private static String reach(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            return "net::ERR_INVALID_URL";
        }
        String scheme = String.valueOf(uri.getScheme());
        if (scheme.equals("about") || scheme.equals("data")) {
            return null;
        }
        String host = String.valueOf(uri.getHost());
        if (!(scheme.equals("http") || scheme.equals("https"))
                || !(host.equals("127.0.0.1") || host.equals("localhost"))) {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
        int port = uri.getPort() != -1 ? uri.getPort() : scheme.equals("http") ? 80 : 443;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 2000);
            return null;
        } catch (IOException e) {
            return "net::ERR_CONNECTION_REFUSED";
        }
    }
}
