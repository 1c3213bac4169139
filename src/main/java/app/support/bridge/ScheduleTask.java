package app.support.bridge;

import android.os.Handler;

import com.helpshift.support.f_2;

public final class ScheduleTask implements Runnable {
    public final Handler handler;
    public final Handler replyHandler;

    public ScheduleTask(Handler handler1, Handler handler2) {
        this.handler = handler1;
        this.replyHandler = handler2;
    }

    @Override
    public void run() {
        f_2.b(this.handler, this.replyHandler);
    }
}
