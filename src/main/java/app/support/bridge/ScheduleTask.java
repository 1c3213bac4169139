/*
 * Runnable that, when run, calls Support.fetchUnreadCount with the two handlers in the order they
 * were passed to the constructor.
 */
package app.support.bridge;

import android.os.Handler;

import com.helpshift.support.Support;

public final class ScheduleTask implements Runnable {
    public final Handler handler;
    public final Handler replyHandler;

    public ScheduleTask(Handler handler1, Handler handler2) {
        this.handler = handler1;
        this.replyHandler = handler2;
    }

    @Override
    public void run() {
        Support.fetchUnreadCount(this.handler, this.replyHandler);
    }
}
