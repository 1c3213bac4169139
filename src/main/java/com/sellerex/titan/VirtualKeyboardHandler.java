/*
 * Drives a soft-keyboard dialog for text input from the game. Static fields record the requested
 * mode and initial text, and showKeyboard reuses or creates a KeyboardDialog on the UI thread. It
 * styles the dialog either as a visible text field with a check-mark OK button or as a one-pixel
 * field, then asks the input method to open. Text and input filters may arrive before any dialog
 * exists, so they are parked in KeyboardDialog's static pendingText and inputFilters.
 */
package com.sellerex.titan;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;

public class VirtualKeyboardHandler {
    /**
     * Set true only when the UI-thread part of showKeyboard finishes, and set false by
     * hideKeyboard on the calling thread.
     */
    public static boolean visible = false;
    /**
     * Remembered from the last showKeyboard call, so the no-argument overload shows the keyboard
     * again with the same mode and text.
     */
    public static String initialText;
    public static boolean inputMode = false;
    /**
     * Replaced in showKeyboard whenever it is null or no longer showing.
     */
    public static KeyboardDialog dialog;

    public static native void inputOkPressed();

    public static native void inputKeyboardDismissed();

    public static native void keyboardSizeChanged(float width, float height);

    public static native void inputTextChanged(String text);

    public static native void inputSelectionChanged(int start, int end);

    public static native String getFontPath(String font);

    /**
     * Accepts or rejects each insertion as a whole. If any inserted character has a code of 128 or
     * more, it returns an empty string and none of that insertion is kept; for example, pasting
     * "abé" inserts nothing. Returning null keeps the text unchanged.
     */
    public static final InputFilter asciiFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
            for (int i = sourceStart; i< sourceEnd; i++) {
                if (source.charAt(i) >= 128) {
                    return "";
                }
            }
            return null;
        }
    };

    public static void showKeyboard() {
        showKeyboard(inputMode, initialText);
    }

    public static void showKeyboard(final boolean inputMode, final String text) {
        final GameApp activity = GameApp.getInstance();

        // The mode and text are stored on the calling thread before the UI work is posted, so a
        // later showKeyboard() with no arguments reuses them.
        VirtualKeyboardHandler.inputMode = inputMode;
        VirtualKeyboardHandler.initialText = text;

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // A dialog that is still showing is restyled in place; a null or dismissed one is
                // replaced by a new dialog.
                if (dialog == null || !dialog.isShowing())
                {
                    dialog = new KeyboardDialog(activity);
                }

                KeyboardDialog keyboard = dialog;
                keyboard.updateUIFlags();
                // Visible mode puts a styled text field at the bottom of the dialog with an OK
                // button beside it.
                if (inputMode) {
                    int editTextStyle = R.drawable.edit_text_style;
                    keyboard.editText.setBackgroundResource(editTextStyle);
                    keyboard.editText.setTextAppearance(keyboard.activity, R.style.largeEdittextText);
                    keyboard.editText.setWidth(keyboard.editTextWidth);
                    keyboard.editText.setTypeface(keyboard.typeface);
                    int horizontalPadding = KeyboardDialog.dpToPx(8);
                    int verticalPadding = KeyboardDialog.dpToPx(6);
                    keyboard.editText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    // Null, empty or all-whitespace text such as "   " is not prefilled; any other
                    // text is set through InitialTextRunnable on runOnView.
                    if (text != null && text.trim().length() > 0) {
                        keyboard.activity.runOnView(new InitialTextRunnable(keyboard, text));
                    }
                    int buttonPadding = KeyboardDialog.dpToPx(14);
                    keyboard.okButton.setBackgroundResource(editTextStyle);
                    keyboard.okButton.setText("\u2714");
                    keyboard.okButton.setPadding(buttonPadding, 0, buttonPadding, 0);
                    int buttonMargin = KeyboardDialog.dpToPx(2);
                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    buttonParams.setMargins(buttonMargin, 0, 0, 0);
                    RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    editTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // Before API 17 there are no start/end rules, so left/right rules are used:
                    // the field runs from the parent's left edge up to the button, and the button
                    // is pinned right and aligned with the field's top. From API 17 start/end
                    // rules are used, so the layout mirrors in right-to-left locales.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        editTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        editTextParams.addRule(RelativeLayout.LEFT_OF, keyboard.okButton.getId());
                        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        buttonParams.addRule(RelativeLayout.ALIGN_TOP, keyboard.editText.getId());
                    } else {
                        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        editTextParams.addRule(RelativeLayout.START_OF, keyboard.okButton.getId());
                    }
                    keyboard.okButton.setLayoutParams(buttonParams);
                    // getHeight() reflects the last layout pass, so on a field that has not been
                    // laid out yet the button height is set to 0.
                    keyboard.okButton.setHeight(keyboard.editText.getHeight());
                    keyboard.editText.setLayoutParams(editTextParams);
                } else {
                    // keep the text field focusable but effectively invisible
                    keyboard.okButton.setBackgroundDrawable(null);
                    keyboard.okButton.setText("");
                    keyboard.okButton.setHeight(1);
                    keyboard.editText.setBackgroundDrawable(null);
                    keyboard.editText.setTextAppearance(keyboard.activity, R.style.invisibleText);
                    keyboard.editText.setWidth(1);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    keyboard.editText.setLayoutParams(params);
                }
                // Resize mode is applied before show(). The second setSoftInputMode call replaces
                // the whole mode, leaving only the state-visible flag, which asks for the keyboard
                // on the window that is now showing.
                keyboard.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                keyboard.show();
                keyboard.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                keyboard.editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) keyboard.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Requests get stronger step by step: a plain show on the content view, then a
                // forced show on the text field, and a toggle only if both calls report failure.
                if (!imm.showSoftInput(keyboard.contentView, 0)
                        && !imm.showSoftInput(keyboard.editText, InputMethodManager.SHOW_FORCED)) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }

                visible = true;
            }
        });
    }

    public static void hideKeyboard() {
        // The dismissal is queued only when a dialog exists, but visible is cleared in every case.
        if (dialog != null)
            GameApp.getInstance().runOnUiThread(new HideKeyboardRunnable(false, true));
        VirtualKeyboardHandler.visible = false;
    }

    public static float getKeyboardSize(int i)
    {
        return KeyboardDialog.getKeyboardSize(i);
    }

    public static void updateUIFlags()
    {
        // Does nothing until showKeyboard has created a dialog.
        if (dialog == null) return;
        dialog.updateUIFlags();
    }

    /**
     * Decodes the bytes as UTF-8, then either posts the text to the existing dialog on the UI
     * thread or, if no dialog instance exists, stores it in pendingText. If a dialog exists but
     * there is no GameApp instance, the text is dropped.
     */
    public static void setText(byte[] text) {
        String str = null;
        try {
            // Malformed byte sequences are replaced rather than rejected, and Java always supports
            // UTF-8, so the catch branch is not reached for bad input.
            str = new String(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GameApp.debuggerException(e);
            return;
        }
        if (KeyboardDialog.instance != null)
        {
            if(GameApp.getInstance() != null) {
                GameApp.getInstance().runOnUiThread(new SetTextRunnable(str));
            }
        }
        else
            KeyboardDialog.pendingText = str;
    }

    /**
     * A negative len means no length limit, and flags equal to 0 adds ASCII-only input together
     * with the FORCE_ASCII IME flag. For example, len 20 with flags 0 gives [LengthFilter(20),
     * asciiFilter], while len -1 with flags 1 gives an empty array, which removes every filter
     * from the field.
     */
    public static void setMaxTextLength(int len, int flags) {
        int filterCount = 0;
        int imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        if (flags == 0)
            ++filterCount;

        // The array is sized exactly: one slot for the length filter when len is 0 or more, plus
        // one for the ASCII filter, so it holds 0 to 2 entries.
        InputFilter[] filters = new InputFilter[((len >= 0) ? 1 : 0) + filterCount];

        int nextFilterIndex = 0;
        if (len >= 0) {
            filters[nextFilterIndex++] = new InputFilter.LengthFilter(len);
        }

        if (flags == 0) {
            imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
                    | EditorInfo.IME_FLAG_FORCE_ASCII;
            filters[nextFilterIndex++] = asciiFilter;
        }

        // The filters are kept in KeyboardDialog's static field even when no dialog exists yet,
        // and an existing text field gets them straight away on the calling thread.
        KeyboardDialog.inputFilters = filters;
        if (KeyboardDialog.instance != null && KeyboardDialog.instance.editText != null) {
            KeyboardDialog.instance.editText.setFilters(filters);
        }
        KeyboardDialog.setImeOptions(imeOptions);
    }
}
