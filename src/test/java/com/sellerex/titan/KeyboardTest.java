/*
 * Drives the virtual keyboard through VirtualKeyboardHandler's static calls and checks both the
 * dialog it shows and the calls the engine receives, which Shell.expect waits for. setUp restarts
 * the shell and clears the handler's and dialog's static slots, so no dialog, pending text or
 * length limit carries over from an earlier test. The tests cover the show, update, OK, hide and
 * back-press sequence, the length and ASCII filter, and text set while no dialog exists.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.sellerex.titan.host.Engine;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keyboard, its text rules and what it reports to the engine. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    @Before
    public void setUp() {
        // Shell.start resets the engine's record, so each test sees only the calls its own steps
        // cause.
        Shell.start(true);
        VirtualKeyboardHandler.dialog = null;
        KeyboardDialog.instance = null;
        KeyboardDialog.pendingText = null;
        // (-1, 1) is the same pair maxLengthAndAsciiFilterUntilLifted uses to lift both the limit
        // and the filter, so every test starts unrestricted.
        VirtualKeyboardHandler.setMaxTextLength(-1, 1);
    }

    /**
     * Reads the current dialog's field; it throws if no dialog has been shown yet.
     */
    private static String text() {
        return VirtualKeyboardHandler.dialog.editText.getText().toString();
    }

    @Test
    public void showsWithTextReportsOkAndHidesThenTheUserDismissesIt() {
        VirtualKeyboardHandler.showKeyboard(true, "hello");
        Shell.expect("VirtualKeyboardHandler.inputTextChanged(hello)");
        // A shown text of five characters puts the caret at its end, so the selection reported is
        // (5, 5).
        Shell.expect("VirtualKeyboardHandler.inputSelectionChanged(5, 5)");
        KeyboardDialog dialog = VirtualKeyboardHandler.dialog;
        assertTrue(dialog.isShowing());
        assertTrue(VirtualKeyboardHandler.visible);
        assertEquals("hello", text());
        assertEquals("\u2714", dialog.okButton.getText().toString());

        VirtualKeyboardHandler.setText("bye".getBytes(StandardCharsets.UTF_8));
        Shell.expect("VirtualKeyboardHandler.inputTextChanged(bye)");
        dialog.okButton.performClick();
        Shell.expect("VirtualKeyboardHandler.inputOkPressed()");

        VirtualKeyboardHandler.hideKeyboard();
        Shell.settle();
        assertFalse(dialog.isShowing());
        assertFalse(VirtualKeyboardHandler.visible);
        // Hiding from code reports nothing; only the user's back press further down sends
        // inputKeyboardDismissed.
        assertFalse(Engine.received().contains("VirtualKeyboardHandler.inputKeyboardDismissed()"));

        VirtualKeyboardHandler.showKeyboard(false, null);
        Shell.settle();
        // Each show builds a new dialog, and a null text leaves its field empty.
        assertNotSame(dialog, VirtualKeyboardHandler.dialog);
        assertEquals("", text());
        VirtualKeyboardHandler.dialog.onBackPressed();
        Shell.expect("VirtualKeyboardHandler.inputKeyboardDismissed()");
        assertFalse(VirtualKeyboardHandler.dialog.isShowing());
        assertFalse(VirtualKeyboardHandler.visible);
    }

    @Test
    public void maxLengthAndAsciiFilterUntilLifted() {
        VirtualKeyboardHandler.setMaxTextLength(5, 0);
        VirtualKeyboardHandler.showKeyboard(true, null);
        Shell.settle();
        EditText field = VirtualKeyboardHandler.dialog.editText;
        field.setText("abcdefgh");
        assertEquals("abcde", text());
        // Text with a non-ASCII character is rejected whole, leaving the field empty, while text
        // over five characters is cut to its first five.
        field.setText("ab\u00e9");
        assertEquals("", text());
        assertEquals(0x92000006, field.getImeOptions());

        VirtualKeyboardHandler.setMaxTextLength(-1, 1);
        field.setText("abcdefg\u00e9");
        assertEquals("abcdefg\u00e9", text());
        // The IME options differ between the filtered and the lifted state, so the field's options
        // follow each setMaxTextLength call.
        assertEquals(0x12000006, field.getImeOptions());
    }

    @Test
    public void textSetBeforeAnyDialogWaitsForTheNextOne() {
        // No dialog exists yet, so the text is held until the next show puts it into the new
        // field.
        VirtualKeyboardHandler.setText("early".getBytes(StandardCharsets.UTF_8));
        VirtualKeyboardHandler.showKeyboard(true, null);
        Shell.settle();
        assertEquals("early", text());
    }
}
