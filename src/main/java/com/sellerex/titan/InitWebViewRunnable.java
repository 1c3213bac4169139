/*
 * Builds TitanWebView's on-screen parts once. These are a left-to-right root layout on the
 * activity window, the web view made by createWebView, and a hidden full-screen container above it
 * for custom views. It also optionally turns on WebView debugging. Because it creates views it
 * must run on the UI thread, and later runs do nothing while a web view exists.
 */
package com.sellerex.titan;

import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class InitWebViewRunnable implements Runnable {
        public InitWebViewRunnable(TitanWebView self, GameApp activity, TitanWebView webView, boolean debuggable) {
            this.self = self;
            this.activity = activity;
            this.webView = webView;
            this.debuggable = debuggable;
        }

        public final TitanWebView self, webView;
        public final GameApp activity;
        public final boolean debuggable;

        @Override
        public final void run() {
            // Runs only while no web view exists. If createWebView leaves it null, nothing further
            // is added on this run.
            if (self.webView == null) {
                self.rootLayout = new FrameLayout(activity);
                // FILL_PARENT is the older name of MATCH_PARENT, so the layout covers the whole
                // window.
                FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

                // Left-to-right is forced so margin-based placement from show stays measured from
                // the left.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    self.rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                // Added before createWebView, which puts the WebView into rootLayout.
                activity.getWindow().addContentView(self.rootLayout, rootLayoutParams);
                // Must exist before createWebView, which installs m_chromeClient.
                self.m_chromeClient = self.new TitanWebChromeClient(webView);
                self.createWebView();

                if (self.webView != null) {
                    // Added after the root layout, so it is drawn above it. It stays GONE until a
                    // custom view appears.
                    self.customViewContainer = new FrameLayout(activity);
                    FrameLayout.LayoutParams customViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                    self.customViewContainer.setVisibility(View.GONE);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        customViewLayoutParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                    activity.getWindow().addContentView(self.customViewContainer, customViewLayoutParams);

                    // Needs API 19. The setting applies to every WebView in the process.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && debuggable){
                        // Only switches debugging on; it is reached only when a web view was made
                        // with debuggable set.
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }
            }
        }
    }
