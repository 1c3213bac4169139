/*
 * Runnable that, when run, passes the poller given at construction to Support.clearSearchIndex; it
 * holds no other state.
 */
package app.support.bridge;

import app.conversation.ConversationPoller;
import com.helpshift.support.Support;

public final class ClearIndexTask implements Runnable {
    public final ConversationPoller task;

    public ClearIndexTask(ConversationPoller conversationTask) {
        this.task = conversationTask;
    }

    @Override
    public void run() {
        Support.clearSearchIndex(task);
    }
}
