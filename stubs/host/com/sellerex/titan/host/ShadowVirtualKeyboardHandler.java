package com.sellerex.titan.host;

import com.sellerex.titan.VirtualKeyboardHandler;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of VirtualKeyboardHandler's native methods (a stand-in: see Engine). */
@Implements(VirtualKeyboardHandler.class)
public class ShadowVirtualKeyboardHandler {
    @Implementation
    protected static void inputOkPressed() {
        Engine.receive("VirtualKeyboardHandler.inputOkPressed()");
    }

    @Implementation
    protected static void inputKeyboardDismissed() {
        Engine.receive("VirtualKeyboardHandler.inputKeyboardDismissed()");
    }

    @Implementation
    protected static void keyboardSizeChanged(float width, float height) {
        Engine.receive("VirtualKeyboardHandler.keyboardSizeChanged(" + width + ", " + height + ")");
    }

    @Implementation
    protected static void inputTextChanged(String text) {
        Engine.receive("VirtualKeyboardHandler.inputTextChanged(" + text + ")");
    }

    @Implementation
    protected static void inputSelectionChanged(int start, int end) {
        Engine.receive("VirtualKeyboardHandler.inputSelectionChanged(" + start + ", " + end + ")");
    }

    /** The engine ships no fonts of its own: the system's are used. */
    @Implementation
    protected static String getFontPath(String font) {
        Engine.receive("VirtualKeyboardHandler.getFontPath(" + font + ")");
        return "";
    }
}
