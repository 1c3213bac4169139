/*
 * Makes the web view and its parent visible, then positions and sizes the WebView by rewriting its
 * margin layout params, with x and y becoming the left and top margins. TitanWebView.show queues
 * it on the UI thread.
 */
package com.sellerex.titan;

import android.view.View;
import android.view.ViewGroup;

public final class SetFrameRunnable implements Runnable {
    public SetFrameRunnable(TitanWebView webView, int x, int y, int width, int height) {
        this.webView = webView;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        TitanWebView web = this.webView;
        web.webView.setVisibility(View.VISIBLE);
        ((View) web.webView.getParent()).setVisibility(View.VISIBLE);
        // Only margin layout params can carry the position. With any other params type the view is
        // made visible but is not moved or resized.
        if (web.webView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) web.webView.getLayoutParams();
            layout.width = width;
            layout.height = height;
            layout.leftMargin = x;
            layout.topMargin = y;
            // The wrapper keeps a reference to the params that were last applied.
            web.layoutParams = layout;
            web.webView.setLayoutParams(layout);
        }
    }

    public final TitanWebView webView;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
}
