/*
 * Shared, stateless Play Core failure listener that ignores every exception it is given.
 */
package com.sellerex.titan;

import com.google.android.play.core.tasks.OnFailureListener;

public final class FailureListener implements OnFailureListener {
    public static final FailureListener instance = new FailureListener();

    @Override
    public final void onFailure(Exception e) {}
}
