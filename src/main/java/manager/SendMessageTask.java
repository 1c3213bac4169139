/*
 * Wraps one outgoing reply as a Task: the constructor fixes the manager, the reply and its
 * conversation, and run passes the conversation and reply to manager.sendMessage, so all sending
 * work happens there when the task runs.
 */
package manager;

import conversation.Conversation;
import domain.Task;
import messages.ConversationMessage;

/** Sends a reply to the conversation on the backend; it ends SENT (with its server id) or UNSENT_RETRYABLE. */
public class SendMessageTask extends Task {
    public final ConversationManager manager;
    public final ConversationMessage reply;
    public final Conversation conversation;

    public SendMessageTask(ConversationManager manager, ConversationMessage reply, Conversation conversation) {
        this.manager = manager;
        this.reply = reply;
        this.conversation = conversation;
    }

    @Override
    public void run() {
        manager.sendMessage(conversation, reply);
    }
}
