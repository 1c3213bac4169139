/*
 * A TextView subclass with only the two-argument constructor that layout inflation uses.
 */
package com.helpshift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The SDK's text view. */
public class HSTextView extends TextView {

    public HSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
