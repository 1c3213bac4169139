/*
 * Handles the new-conversation button on a CSAT row. It removes the message from the conversation,
 * tells the renderer that one item went away at its former index, runs a task that sends the
 * default rating, and then refreshes the view.
 */
package chat.adapter;

import android.view.View;

import app.conversation2.ConversationController;
import app.conversation2.SendDefaultCsatTask;
import dispatch.TaskDispatcher;
import app.model.CsatMessage;
import app.ui.ChatPresenter;
import app.ui.ChatScreen;
import app.conversation.ConversationRenderer;

import java.util.Collections;

public class RemoveMessageClickListener implements View.OnClickListener {
    public final CsatMessage message;
    public final AdminCsatAdapter adapter;

    public RemoveMessageClickListener(AdminCsatAdapter adapter, CsatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        BaseMessageAdapter.ChatActionListener listener = adapter.listener;
        if (listener != null) {
            ConversationCallback callback = ((ChatPresenter) listener).callback;
            if (callback != null) {
                ConversationController controller = ((ChatScreen) callback).conversationController;
                // The index must be read before removal, because afterwards indexOf finds nothing.
                // If the message is not in the list, -1 is what gets passed to notifyItemsRemoved.
                int index = controller.conversation.messages.indexOf(message);
                controller.conversation.removeMessages(Collections.singletonList(message));
                ((ConversationRenderer) controller.renderer).notifyItemsRemoved(index, 1);
                TaskDispatcher taskDispatcher = controller.taskDispatcher;
                SendDefaultCsatTask task = new SendDefaultCsatTask(controller, message);
                // The object returned by schedule is run at once, on the thread handling the
                // click.
                taskDispatcher.executor.schedule(task).run();
                controller.refreshView();
            }
        }
    }
}
