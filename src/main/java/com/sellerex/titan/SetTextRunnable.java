/*
 * Sets the open KeyboardDialog's edit text from a posted string and moves the cursor to the end.
 * When no dialog instance exists it does nothing.
 */
package com.sellerex.titan;

/** Runs on the UI thread: replaces the keyboard's text and puts the cursor at its end. */
public final class SetTextRunnable implements Runnable {
    public final String text;

    public SetTextRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        KeyboardDialog keyboard = KeyboardDialog.instance;
        if (keyboard != null) {
            keyboard.editText.setText(text);
            keyboard.editText.setSelection(keyboard.editText.length());
        }
    }
}
