/*
 * Builds the keyboard dialog, records it in instance, and wires every input event to
 * VirtualKeyboardHandler through activity.runOnView. The engine therefore sees text, selection, OK
 * and size changes in order on its own thread. The static state (pending text, filters, IME
 * options, last keyboard size) outlives any dialog, so settings made while none exists apply to
 * the next dialog built.
 */
package com.sellerex.titan;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * The soft keyboard's dialog: a text field and an OK button at the bottom of the screen, styled by
 * VirtualKeyboardHandler. Text, selection, OK, dismissal and the keyboard's size go to the engine
 * on its thread.
 */
public class KeyboardDialog extends Dialog {
    /** The dialog made last; setText and setMaxTextLength reach it through here. */
    public static KeyboardDialog instance;
    /** Text set before any dialog existed; the next dialog starts with it. */
    public static String pendingText;
    /**
     * Read only when a dialog is built, so a new array set later reaches only the next dialog.
     */
    public static InputFilter[] inputFilters = new InputFilter[0];
    /**
     * Done is the action key, and the IME may not replace the screen with its own full-screen
     * editor, so the dialog's field stays visible.
     */
    private static int imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI
            | EditorInfo.IME_FLAG_NO_FULLSCREEN;
    /** Width and height of the keyboard, as last reported. */
    private static final float[] keyboardSize = new float[2];

    public final GameApp activity;
    public final EditText editText;
    public final Button okButton;
    public final RelativeLayout contentView;
    public final int editTextWidth;
    public Typeface typeface;

    public KeyboardDialog(GameApp activity) {
        // A translucent theme without a title, so the game stays visible around the field.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        instance = this;
        contentView = new RelativeLayout(activity);
        editText = new InputField(activity);
        editText.setId(R.id.keyboard_text);
        editText.setSingleLine(true);
        editText.setFilters(inputFilters);
        editText.setImeOptions(imeOptions);
        // Applied before the text watcher is added, so the pending text is not reported to the
        // engine as a change.
        if (pendingText != null) {
            editText.setText(pendingText);
            pendingText = null;
        }
        okButton = new Button(activity);
        okButton.setId(R.id.keyboard_ok);
        contentView.addView(editText);
        contentView.addView(okButton);
        setContentView(contentView);
        // The display width at construction time; it is not updated later.
        editTextWidth = activity.getResources().getDisplayMetrics().widthPixels;

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A String snapshot is taken on the UI thread, because the Editable may change
                // before the engine thread runs.
                final String text = s.toString();
                KeyboardDialog.this.activity.runOnView(() -> VirtualKeyboardHandler.inputTextChanged(text));
            }
        });
        // Every editor action counts as OK. Returning true stops the action's default handling.
        editText.setOnEditorActionListener((view, actionId, event) -> {
            activity.runOnView(VirtualKeyboardHandler::inputOkPressed);
            return true;
        });
        okButton.setOnClickListener(view -> activity.runOnView(VirtualKeyboardHandler::inputOkPressed));
        // Back closes the dialog: the engine is told, as when the keyboard is dismissed.
        setOnCancelListener(dialog -> new HideKeyboardRunnable(true, false).run());
        contentView.addOnLayoutChangeListener((view, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            Rect frame = new Rect();
            view.getWindowVisibleDisplayFrame(frame);
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            final float width = metrics.widthPixels;
            // The screen height below the visible frame. A 2000 px screen whose frame ends at 1200
            // reports 800; a frame reaching the bottom gives 0.
            final float height = Math.max(0, metrics.heightPixels - frame.bottom);
            // Reported only when it differs from the static last size, so repeated layouts do not
            // flood the engine.
            if (width != keyboardSize[0] || height != keyboardSize[1]) {
                keyboardSize[0] = width;
                keyboardSize[1] = height;
                activity.runOnView(() -> VirtualKeyboardHandler.keyboardSizeChanged(width, height));
            }
        });
    }

    /** 0 width, any other value height, in pixels. */
    public static float getKeyboardSize(int i) {
        return keyboardSize[i == 0 ? 0 : 1];
    }

    public static int dpToPx(int dp) {
        // Uses the system density; for example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setImeOptions(int options) {
        imeOptions = options;
        if (instance != null) {
            instance.editText.setImeOptions(options);
        }
    }

    /** The dialog's window takes the game's system UI flags (e.g. immersive full screen). */
    public void updateUIFlags() {
        // Copies the game window's flags once; later changes to them are not followed.
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    /** The text field; it also tells the engine where the selection is. */
    private final class InputField extends EditText {
        private int lastStart = -1;
        private int lastEnd = -1;

        InputField(Context context) {
            super(context);
        }

        @Override
        protected void onSelectionChanged(final int start, final int end) {
            super.onSelectionChanged(start, end);
            // Unchanged ranges are not passed on. The -1 starting values make the first selection
            // always count.
            if (activity != null && (start != lastStart || end != lastEnd)) {
                lastStart = start;
                lastEnd = end;
                activity.runOnView(() -> VirtualKeyboardHandler.inputSelectionChanged(start, end));
            }
        }
    }
}
