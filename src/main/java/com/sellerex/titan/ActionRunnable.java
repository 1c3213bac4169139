/*
 * Runs one of three deferred actions chosen by which constructor built it: a native hide after an
 * animation, a swipe-right report, or a refresh of the back-navigation flag. run() casts the
 * stored owner back to the type its action code implies.
 */
package com.sellerex.titan;

public final class ActionRunnable implements Runnable {
    public final int m_action;
    public final Object m_owner;

    public ActionRunnable(TitanWebView.TitanWebViewClient owner) {
        this.m_action = 2;
        this.m_owner = owner;
    }

    public ActionRunnable(TitanWebView.SwipeGestureListener owner) {
        this.m_action = 1;
        this.m_owner = owner;
    }

    public ActionRunnable(AnimationEndListener owner) {
        this.m_action = 0;
        this.m_owner = owner;
    }

    @Override
    public final void run() {
        if (this.m_action == 0) {
            ((AnimationEndListener) this.m_owner).webView.hideNative();
        } else if (this.m_action == 1) {
            ((TitanWebView.SwipeGestureListener) this.m_owner).webView.onSwipeRight();
        } else {
            TitanWebView webView = ((TitanWebView.TitanWebViewClient) this.m_owner).webView;
            // The flag is cached here so canGoBack() can answer without calling the WebView.
            webView.backAvailable = webView.webView.canGoBack();
        }
    }
}
