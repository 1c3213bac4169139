/*
 * Carries a message and its text to the conversation manager as a Task. The controller's
 * conversationManager and conversationProvider must both be set by bind before execute runs, or it
 * throws.
 */
package app.conversation2;

import messages.ConversationMessage;
import domain.Task;

/**
 * Sends the message and text through the conversation manager, using whatever conversation the
 * provider returns when the task runs.
 */
public class SendMessageWithTextTask extends Task {
    public final ConversationController viewModel;
    public final ConversationMessage message;
    public final String text;

    public SendMessageWithTextTask(ConversationController viewModel, ConversationMessage message, String text) {
        this.viewModel = viewModel;
        this.message = message;
        this.text = text;
    }

    @Override
    public void execute() {
        viewModel.conversationManager.sendMessage(viewModel.conversationProvider.getConversation(), message, text);
    }
}
