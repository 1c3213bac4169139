/*
 * Each PollTask asks the Source at most once, then in a finally block hands off the listener and
 * sets failed and active, so that step runs even when the source throws. Tasks are numbered
 * through requestCounter and share the poller's public fields.
 */
package app.conversation;

import dispatch.TaskDispatcher;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Polls one conversation (publishId) for changes through its source. One poll runs at a time: it
 * belongs to listener, which the poll clears when it ends; a failure is reported to the listener on the
 * UI thread.
 */
public class ConversationPoller {

    public interface PollListener {
        void onInboxPollFailure();
    }

    // asks the server for the conversation's changes; true when it answered
    public interface Source {
        boolean poll(String publishId);
    }

    public final TaskDispatcher dispatcher;
    public final Source source;
    public final AtomicInteger requestCounter = new AtomicInteger();
    public volatile boolean active;
    public PollListener listener;
    public String publishId;
    public boolean cancelled;
    public boolean failed;

    public ConversationPoller(TaskDispatcher dispatcher, Source source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    public class PollTask implements Runnable {

        public final int requestId;

        public PollTask(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public void run() {
            // active is volatile so other threads see a poll in progress without taking the lock.
            active = true;
            boolean answered = false;
            try {
                // Skipped when cancelled or when requestId no longer equals requestCounter's
                // value, so only the newest task asks the source.
                answered = !cancelled && requestId == requestCounter.get() && source.poll(publishId);
            } finally {
                PollListener owner;
                // Listener hand-off, failed and active change together under the poller's lock, so
                // each listener is told at most once.
                synchronized (ConversationPoller.this) {
                    owner = listener;
                    listener = null;
                    failed = !answered && !cancelled;
                    active = false;
                }
                // The report goes out after the lock is released, through the dispatcher.
                if (failed && owner != null) {
                    dispatcher.runOnUi(owner::onInboxPollFailure);
                }
            }
        }
    }
}
