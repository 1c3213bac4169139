/*
 * Applies one control action from the engine to a TitanWebView on the UI thread, chosen by the
 * action code. Every action is skipped once webView is null, and within this file only the close
 * action sets it so.
 */
package com.sellerex.titan;

import android.view.View;
import android.view.ViewGroup;

/** Runs on the UI thread. Action codes: 0 hide, 1 go back, 2 close, 3 reload. */
public final class WebViewActionRunnable implements Runnable {
    public final TitanWebView webView;
    public final int action;

    public WebViewActionRunnable(TitanWebView webView, int action) {
        this.webView = webView;
        this.action = action;
    }

    @Override
    public void run() {
        TitanWebView web = this.webView;
        if (web.webView == null) {
            return;
        }
        if (action == 0) {
            web.webView.setVisibility(View.GONE);
            // Hiding also hides the root layout, not only the WebView inside it.
            web.rootLayout.setVisibility(View.GONE);
        } else if (action == 1) {
            web.webView.goBack();
        } else if (action == 2) {
            // The view is gone for good: a later init starts from scratch.
            web.rootLayout.removeView(web.webView);
            web.webView.destroy();
            web.webView = null;
            ((ViewGroup) web.rootLayout.getParent()).removeView(web.rootLayout);
            ((ViewGroup) web.customViewContainer.getParent()).removeView(web.customViewContainer);
        } else {
            // Every code other than 0, 1 and 2 reloads.
            web.webView.reload();
        }
    }
}
