/*
 * Carries one WebView page event, a URL and an event code, from the web client to the engine's
 * thread and, when run, calls the matching handler on the client's TitanWebView.
 */
package com.sellerex.titan;

/** Runs on the engine's thread. Page event codes: 0 finished, 1 error, 2 started. */
public final class PageEventRunnable implements Runnable {
    public final TitanWebView.TitanWebViewClient client;
    public final String url;
    public final int event;

    public PageEventRunnable(TitanWebView.TitanWebViewClient client, String url, int event) {
        this.client = client;
        this.url = url;
        this.event = event;
    }

    @Override
    public void run() {
        if (event == 0) {
            client.webView.onPageFinished(url);
        } else if (event == 1) {
            client.webView.onReceivedError(url);
        } else {
            // Every code other than 0 and 1, not only 2, lands here as a page start.
            client.webView.onPageStarted(url);
        }
    }
}
