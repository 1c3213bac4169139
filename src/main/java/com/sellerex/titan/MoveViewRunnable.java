/*
 * Builds and starts a translate animation on the WebView from (startX, startY) to (endX, endY),
 * converting the duration from seconds to milliseconds. TitanWebView.moveView queues it on the UI
 * thread, and AnimationEndListener decides what happens when the animation ends.
 */
package com.sellerex.titan;

import android.view.animation.TranslateAnimation;

public final class MoveViewRunnable implements Runnable {
    /**
     * Parameters come as the x pair then the y pair, so TitanWebView.moveView, which takes startX,
     * startY, endX, endY, reorders them when it calls this constructor.
     */
    public MoveViewRunnable(TitanWebView webView, float startX, float endX, float startY, float endY, float durationSeconds, boolean hideOnEnd) {
        this.webView = webView;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.durationSeconds = durationSeconds;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public final void run() {
       TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, startY, endY);
       // Seconds become milliseconds and are truncated: 0.25 s gives 250 ms, and 0.0015 s gives 1
       // ms.
       translateAnimation.setDuration((int) (durationSeconds * 1000.0f));
       // The view always keeps its end position. The hideOnEnd field instead decides, through
       // AnimationEndListener, whether the view is hidden at the end.
       translateAnimation.setFillAfter(true);
       translateAnimation.setAnimationListener(new AnimationEndListener(webView, hideOnEnd));
       webView.webView.startAnimation(translateAnimation);
    }

    public final TitanWebView webView;
    public final float startX;
    public final float startY;
    public final float endX;
    public final float endY;
    public final float durationSeconds;
    public final boolean hideOnEnd;
}
