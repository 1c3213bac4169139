/*
 * Runnable that, when run, registers the captured LinkOpenListener through
 * Support.setLinkOpenListener.
 */
package app.support.bridge;

import com.helpshift.support.Support;

public final class OpenSectionTask implements Runnable {
    public final PushSupportBridge.LinkOpenListener task;

    public OpenSectionTask(PushSupportBridge.LinkOpenListener listener) {
        this.task = listener;
    }

    @Override
    public void run() {
        Support.setLinkOpenListener(task);
    }
}
