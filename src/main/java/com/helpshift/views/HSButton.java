/*
 * A Button subclass that adds only the constructor XML inflation calls.
 */
package com.helpshift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The SDK's button. */
public class HSButton extends Button {

    public HSButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
