/*
 * Rebuilds a TitanWebView after its renderer is lost. The old view's alpha is saved before the
 * view is destroyed. createWebView then makes a replacement, which receives the visibility passed
 * in, the saved alpha and the stored layout params.
 */
package com.sellerex.titan;

/**
 * Runs on the UI thread after the web renderer died: drops the dead WebView and puts a new one in
 * its place, with the visibility, alpha and frame the old one had.
 */
public final class RenderGoneRunnable implements Runnable {
    public final TitanWebView.TitanWebViewClient client;
    public final int visibility;

    public RenderGoneRunnable(TitanWebView.TitanWebViewClient client, int visibility) {
        this.client = client;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        TitanWebView web = client.webView;
        // Nothing to replace once the view has been closed, since WebViewActionRunnable's close
        // action sets it to null.
        if (web.webView == null) {
            return;
        }
        // Read before the view is removed and destroyed, so the replacement can take it over.
        float alpha = web.webView.getAlpha();
        web.rootLayout.removeView(web.webView);
        web.webView.destroy();
        web.createWebView();
        // The old state is copied over only if createWebView produced a view.
        if (web.webView != null) {
            web.webView.setVisibility(visibility);
            web.webView.setAlpha(alpha);
            if (web.layoutParams != null) {
                web.webView.setLayoutParams(web.layoutParams);
            }
        }
    }
}
