package app.support.bridge;

import com.helpshift.support.f_2;

public final class OpenSectionTask implements Runnable {
    public final PushSupportBridge.LinkOpenListener task;

    public OpenSectionTask(PushSupportBridge.LinkOpenListener listener) {
        this.task = listener;
    }

    @Override
    public void run() {
        f_2.n(task);
    }
}
