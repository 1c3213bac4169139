/*
 * Forwards an option picked in the picker to the controller's view model as the answer to the
 * chat's last message.
 */
package app.ui;

import app.conversation2.ConversationController;
import app.conversation2.OptionItem;
import app.model.OptionsMessage;

/** An option picked in the picker: the bot's question (the chat's last message) gets it as the reply. */
public class PickerOptionSelectListener {
    public final ConversationController controller;

    public PickerOptionSelectListener(ConversationController controller) {
        this.controller = controller;
    }

    public void onOptionSelected(OptionItem option) {
        // lastMessage must be an OptionsMessage when an option is picked, or the cast throws.
        controller.viewModel.onOptionSelected((OptionsMessage) controller.lastMessage, option, false);
    }
}
