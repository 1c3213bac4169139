/*
 * Applies the stored alpha to the wrapped WebView. It is queued by TitanWebView.setAlpha, and
 * createWebView starts the view at alpha 0.
 */
package com.sellerex.titan;

public final class SetAlphaRunnable implements Runnable {
    public final TitanWebView m_webView;
    public final float m_alpha;

    public SetAlphaRunnable(TitanWebView webView, float alpha) {
        this.m_webView = webView;
        this.m_alpha = alpha;
    }

    @Override
    public final void run() {
        this.m_webView.webView.setAlpha(this.m_alpha);
    }
}
