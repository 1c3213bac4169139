/*
 * Bounces the initial text through the engine thread and back to the UI thread, where
 * SetTextRunnable sets it. This makes it land after the engine's earlier work.
 */
package com.sellerex.titan;

/** Posted on the engine's thread, after what the engine queued before: puts the initial text in the field. */
public final class InitialTextRunnable implements Runnable {
    public final KeyboardDialog keyboard;
    public final String text;

    public InitialTextRunnable(KeyboardDialog keyboard, String text) {
        this.keyboard = keyboard;
        this.text = text;
    }

    @Override
    public void run() {
        keyboard.activity.runOnUiThread(new SetTextRunnable(text));
    }
}
