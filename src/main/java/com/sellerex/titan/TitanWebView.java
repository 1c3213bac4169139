/*
 * Wraps an Android WebView for the game's native side. The public methods post runnables to the UI
 * thread through GameApp.getInstance(), and the nested clients report page start, finish and
 * error, swipes and renderer loss by posting runnables. The runnables share state with this class
 * through public fields: the WebView, its root and custom-view containers, the cached back flag
 * and the native object pointer. createWebView needs rootLayout to be set, and methods that read
 * webView directly need it created. The full-screen custom view is tracked in static fields, so
 * there is one for all instances.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class TitanWebView
{
    public void init(boolean debuggable) {
        GameApp activity = GameApp.getInstance();

        // Setup is deferred to InitWebViewRunnable on the UI thread, because Android requires
        // WebView objects to be used on that thread.
        activity.runOnUiThread(new InitWebViewRunnable(this, activity, this, debuggable));
    }

    public void close() {
        Activity activity = GameApp.getInstance();
        // The pointer is cleared on the calling thread before the close action is queued, so
        // getObjPtr() returns 0 from here on, even while the UI-thread work is still pending.
        objPtr = 0;
        // Action codes this class passes to WebViewActionRunnable: 0 from hide(), 1 from goBack(),
        // 2 from close(), 3 from reload().
        activity.runOnUiThread(new WebViewActionRunnable(this, 2));
    }

    public void reload() {
        GameApp.getInstance().runOnUiThread(new WebViewActionRunnable(this, 3));
    }

    public void show(int x, int y, int w, int h) {
        GameApp.getInstance().runOnUiThread(new SetFrameRunnable(this, x, y, w, h));
    }

    public void hide() {
        GameApp.getInstance().runOnUiThread(new WebViewActionRunnable(this, 0));
    }

    public boolean isVisible() {
        // This reads the view on the calling thread. It is true only for VISIBLE; INVISIBLE, which
        // createWebView sets, and GONE both give false.
        return (webView.getVisibility() == View.VISIBLE);
    }

    public long getObjPtr() {
        return objPtr;
    }

    public void setObjPtr(long objPtr) {
        this.objPtr = objPtr;
    }

    public void loadURL(String url) {
        // Content codes passed to WebViewContentRunnable: 0 from eval(), 1 from loadURL(), 2 from
        // loadHTML().
        GameApp.getInstance().runOnUiThread(new WebViewContentRunnable(this, url, 1));
    }

    public void eval(String js) {
        Activity activity = GameApp.getInstance();
        activity.runOnUiThread(new WebViewContentRunnable(this, js, 0));
    }

    public void loadHTML(String html) {
        Activity activity = GameApp.getInstance();
        activity.runOnUiThread(new WebViewContentRunnable(this, html, 2));
    }

    public boolean canGoBack() {
        // Returns the flag that ActionRunnable writes after each finished page, not a live WebView
        // query.
        return backAvailable;
    }

    public void goBack() {
        GameApp activity = GameApp.getInstance();
        activity.runOnUiThread(new WebViewActionRunnable(this, 1));
    }

    public final void createWebView() {
        // If construction throws, webView stays null and every later setup step here is skipped.
        try {
            webView = new WebView(GameApp.getInstance());
        }
        catch (Exception e) {
            webView = null;
            return ;
        }

        // The view starts invisible and fully transparent; show() makes it VISIBLE and setAlpha()
        // raises its alpha.
        webView.setVisibility(View.INVISIBLE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setAlpha(0.0f);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The client holds a back-reference to this wrapper so its callbacks can reach the native
        // methods and the back flag.
        webView.setWebViewClient(new TitanWebViewClient(this));
        webView.setWebChromeClient(m_chromeClient);
        rootLayout.addView(webView);
    }

    public void addSwipeRightRecognizer() {
        Activity activity = GameApp.getInstance();
        activity.runOnUiThread(new WebViewContentRunnable(this, this));
    }

    /**
     * Detects a rightward fling and reports it as a swipe right through ActionRunnable on
     * runOnView.
     */
    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        public SwipeGestureListener(TitanWebView webView) {
            this.webView = webView;
        }

        public TitanWebView webView;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only if it ends more than 120 px right of where it started and moves
            // faster than 200 px/s horizontally in either direction. For example, 150 px at 300
            // px/s qualifies, while 100 px at any speed does not.
            if (e2.getX() - e1.getX() > 120) {
                if (Math.abs(velocityX) > 200) {
                    GameApp activity = GameApp.getInstance();
                    activity.runOnView(new ActionRunnable(this));
                }
            }

            // Returning false leaves the fling unconsumed, so the event still reaches other
            // handlers.
            return false;
        }
    }

    public void slideUp(View view){
        view.setVisibility(View.VISIBLE);
    }

    public void moveView(float startX, float startY, float endX, float endY, float durationstartx, float durationstarty, float duration, boolean hideOnEnd) {
        Activity activity = GameApp.getInstance();
        // Coordinates are reordered into MoveViewRunnable's x-pair, y-pair order, and duration is
        // passed on in seconds.
        activity.runOnUiThread(new MoveViewRunnable(this, startX, endX, startY, endY, duration, hideOnEnd));
    }

    public void setAlpha(float alpha) {
        Activity activity = GameApp.getInstance();
        activity.runOnUiThread(new SetAlphaRunnable(this, alpha));
    }

    /**
     * Puts a page's full-screen custom view into customViewContainer and later removes it. The
     * shown view and the client that showed it are kept in static fields shared by all instances.
     */
    public class TitanWebChromeClient extends WebChromeClient {
        public TitanWebChromeClient(TitanWebView webView) {
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            // Only one custom view can show at a time; a second request is declined at once by
            // telling its callback that the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            customView = view;
            // This client is recorded so the static hideCustomView() can close the view without
            // holding a client reference.
            activeChromeClient = this;
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // When no view is showing there is nothing to undo, so a repeated hide does nothing.
            if (customView == null) {
                return;
            }

            customViewContainer.setVisibility(View.GONE);

            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            // The WebView is told the view is gone first, and then the static state is cleared so
            // a new custom view can be accepted.
            customViewCallback.onCustomViewHidden();
            customView = null;
            activeChromeClient = null;
        }
    }

    /**
     * Lets code outside the chrome client close the current custom view; it does nothing when no
     * view is showing.
     */
    static public void hideCustomView() {
        if (activeChromeClient == null) {
            return;
        }

        activeChromeClient.onHideCustomView();
    }

    static public boolean isInCustomView() {
        // Because customView is static, this is true if any instance is showing a custom view.
        return (customView != null);
    }

    /**
     * Posts WebView page events through runOnView as a PageEventRunnable carrying an event code: 2
     * for start, 0 for finish and 1 for error.
     */
    public class TitanWebViewClient extends WebViewClient {
        public TitanWebViewClient(TitanWebView webView) {
            this.webView = webView;
        }

        public TitanWebView webView;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GameApp activity = GameApp.getInstance();
            // This callback runs on the UI thread, where runOnUiThread executes ActionRunnable at
            // once, so backAvailable is already updated before the finish event is queued.
            activity.runOnUiThread(new ActionRunnable(this));
            activity.runOnView(new PageEventRunnable(this, url, 0));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            GameApp activity = GameApp.getInstance();
            activity.runOnView(new PageEventRunnable(this, url, 2));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            // The super result is discarded and the native handler decides; returning true stops
            // the WebView from loading the URL itself.
            return webView.shouldOverrideUrlLoading(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            GameApp activity = GameApp.getInstance();
            activity.runOnView(new PageEventRunnable(this, failingUrl, 1));
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Visibility is read before anything is queued, so RenderGoneRunnable gets the state
            // at the moment the renderer died.
            int visibility = view.getVisibility();
            Activity activity = GameApp.getInstance();
            if (activity != null) {
                activity.runOnUiThread(new RenderGoneRunnable(this, visibility));
            }
            // Returning true tells Android the loss was handled, so the app process is not killed
            // along with the renderer; the dead WebView must not be used again.
            return true;
        }
    }

    /**
     * The result of this native method goes straight back to the WebView as the override decision.
     */
    public native boolean shouldOverrideUrlLoading(String link);
    public native void onPageFinished(String url);
    public native void onPageStarted(String url);
    public native void onReceivedError(String url);
    public native void onSwipeRight();
    public native void hideNative();

    public WebView webView;
    public FrameLayout customViewContainer;
    public TitanWebChromeClient m_chromeClient;

    public FrameLayout rootLayout;

    /**
     * ActionRunnable writes this after each finished page, and canGoBack() reads it.
     */
    public boolean backAvailable;

    /**
     * SetFrameRunnable sets this to the params it last applied.
     */
    public ViewGroup.MarginLayoutParams layoutParams;

    public String lastUrl;

    /**
     * Handle to the native object: 0 means none, and close() resets it to 0.
     */
    public long objPtr = 0;
    /**
     * Static and shared by every TitanWebView, so at most one custom view is tracked in the whole
     * process.
     */
    static public View customView;
    static public TitanWebChromeClient activeChromeClient;
    public WebChromeClient.CustomViewCallback customViewCallback;
}
