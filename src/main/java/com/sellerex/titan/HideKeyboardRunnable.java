/*
 * Always clears VirtualKeyboardHandler.visible. Dismissing and notifying each need their own flag
 * and a live dialog.
 */
package com.sellerex.titan;

/**
 * Runs on the UI thread: dismisses the keyboard's dialog when asked to, and tells the engine that
 * the keyboard is gone when it did not ask for it itself.
 */
public final class HideKeyboardRunnable implements Runnable {
    public final boolean notifyEngine;
    public final boolean dismiss;

    public HideKeyboardRunnable(boolean notifyEngine, boolean dismiss) {
        this.notifyEngine = notifyEngine;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        KeyboardDialog dialog = VirtualKeyboardHandler.dialog;
        if (dismiss && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        VirtualKeyboardHandler.visible = false;
        // The engine is reached through the dialog's activity, so with no dialog it is not told.
        // It is told whether or not a dismiss happened above.
        if (notifyEngine && dialog != null) {
            dialog.activity.runOnView(VirtualKeyboardHandler::inputKeyboardDismissed);
        }
    }
}
