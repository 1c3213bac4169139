/*
 * Both GameApp native methods only report the call and its arguments to Engine.
 */
package com.sellerex.titan.host;

import com.sellerex.titan.GameApp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The engine's side of GameApp's native methods (a stand-in: see Engine). */
@Implements(GameApp.class)
public class ShadowGameApp extends ShadowActivity {
    @Implementation
    protected static void nRunFromUiThread(long ptr) {
        Engine.receive("GameApp.nRunFromUiThread(" + ptr + ")");
    }

    @Implementation
    protected static void setSafeMargins(int bottom, int top, int left, int right) {
        Engine.receive("GameApp.setSafeMargins(" + bottom + ", " + top + ", " + left + ", " + right + ")");
    }
}
