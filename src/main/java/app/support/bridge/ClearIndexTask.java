package app.support.bridge;

import app.conversation.ConversationPoller;
import com.helpshift.support.f_2;

public final class ClearIndexTask implements Runnable {
    public final ConversationPoller task;

    public ClearIndexTask(ConversationPoller conversationTask) {
        this.task = conversationTask;
    }

    @Override
    public void run() {
        f_2.o(task);
    }
}
