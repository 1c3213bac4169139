/*
 * Handles the end of a translate animation on a web view. When built with hideOnEnd, it sets the
 * WebView and its parent to GONE and then queues the native hide callback through runOnView. Start
 * and repeat events are ignored.
 */
package com.sellerex.titan;

import android.view.View;
import android.view.animation.Animation;

public class AnimationEndListener implements Animation.AnimationListener {
    public final boolean hideOnEnd;
    public final TitanWebView webView;

    public AnimationEndListener(TitanWebView webView, boolean hideOnEnd) {
        this.webView = webView;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.hideOnEnd) {
            this.webView.webView.setVisibility(View.GONE);
            ((View) this.webView.webView.getParent()).setVisibility(View.GONE);
            GameApp activity = GameApp.getInstance();
            activity.runOnView(new ActionRunnable(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
