/*
 * Listens for window inset changes and, when the insets include a display cutout, forwards that
 * cutout's safe insets to GameApp.setSafeMargins through runOnView. Both return paths hand back
 * the insets unchanged, so other consumers still see them.
 */
package com.sellerex.titan;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class SafeInsetsListener implements View.OnApplyWindowInsetsListener {
    public final GameApp app;

    public SafeInsetsListener(GameApp app) {
        this.app = app;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, final WindowInsets insets) {
        final DisplayCutout cutout = insets.getDisplayCutout();
        if(cutout == null) {
            return insets;
        }

        app.runOnView(new Runnable() {
            @Override
            public void run() {
                // The argument order is bottom, top, left, right.
                GameApp.setSafeMargins(cutout.getSafeInsetBottom(),
                        cutout.getSafeInsetTop(),
                        cutout.getSafeInsetLeft(),
                        cutout.getSafeInsetRight());
            }
        });

        return insets;
    }
}
