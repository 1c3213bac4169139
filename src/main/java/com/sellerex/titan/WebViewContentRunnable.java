/*
 * Delivers content to a TitanWebView on the UI thread: a script, a URL or an HTML string, chosen
 * by code. Through the second constructor it instead installs a swipe detector aimed at another
 * TitanWebView. That constructor leaves content null and code at -1, and run checks swipeTarget
 * before code, so those values are never used as content.
 */
package com.sellerex.titan;

import android.view.GestureDetector;

/**
 * Runs on the UI thread. Content codes: 0 evaluate script, 1 load URL, 2 load HTML. The form with
 * two web views installs the swipe detector instead.
 */
public final class WebViewContentRunnable implements Runnable {
    public final TitanWebView webView;
    public final String content;
    public final int code;
    public final TitanWebView swipeTarget;

    public WebViewContentRunnable(TitanWebView webView, String content, int code) {
        this.webView = webView;
        this.content = content;
        this.code = code;
        this.swipeTarget = null;
    }

    public WebViewContentRunnable(TitanWebView webView, TitanWebView swipeTarget) {
        this.webView = webView;
        this.content = null;
        // -1 matches none of the content codes, and the swipeTarget check in run comes first
        // anyway.
        this.code = -1;
        this.swipeTarget = swipeTarget;
    }

    @Override
    public void run() {
        TitanWebView web = this.webView;
        if (web.webView == null) {
            return;
        }
        if (swipeTarget != null) {
            // The detector lives only in the touch listener's closure; SwipeGestureListener
            // decides what a swipe does with swipeTarget.
            final GestureDetector detector = new GestureDetector(web.webView.getContext(),
                    web.new SwipeGestureListener(swipeTarget));
            // Touches still reach the page: the detector only watches.
            web.webView.setOnTouchListener((view, event) -> {
                detector.onTouchEvent(event);
                return false;
            });
        } else if (code == 0) {
            // No result callback is given, so the script's return value is dropped.
            web.webView.evaluateJavascript(content, null);
        } else if (code == 1) {
            web.webView.loadUrl(content);
        } else {
            // Any code other than 0 and 1 loads content as UTF-8 HTML, with no base URL and no
            // history URL.
            web.webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }
}
