/*
 * Image view clipped to a rounded rectangle: its outline covers the whole view with 8 dp corners,
 * and clipping to that outline cuts the image to the same shape.
 */
package com.helpshift.support.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import com.helpshift.util.ThemeUtils;

/** An image with rounded corners (attachments in the chat). */
public class HSRoundedImageView extends ImageView {

    public HSRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is computed once, so it stays 8 dp at any view size. The outline reads the
        // current width and height each time it is asked for.
        final float radius = ThemeUtils.dpToPx(context, 8);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
