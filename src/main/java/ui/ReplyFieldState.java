/*
 * Adds an input state, starting enabled, to a text field's state.
 */
package ui;

import state.InputState;

/** The chat's reply field: its text and whether it takes input. */
public class ReplyFieldState extends TextFieldState {
    public InputState inputState = InputState.ENABLED;
}
