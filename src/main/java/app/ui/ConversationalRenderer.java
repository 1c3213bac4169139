package app.ui;

import ui.ConversationScreen;

/** The chat renderer under the name the picker tasks cast it to. */
public class ConversationalRenderer extends ConversationScreen {

    // how the options picker shows: 0 hidden, 1 collapsed, 2 expanded for the agent's options
    public int pickerMode;

    public void showPicker(int mode) {
        pickerMode = mode;
    }

    public void hidePicker() {
        pickerMode = 0;
    }
}
