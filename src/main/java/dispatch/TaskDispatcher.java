/*
 * Bundles the SDK's shared services: settings, a single background worker, an update notifier, a
 * main-thread handler and an attachment handler. post and runOnUi both queue onto the main looper,
 * even when called from it. runAsync hands work to the worker thread, so callers choose by the
 * thread the task needs.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

import events.UpdateNotifier;
import preferences.SettingsStore;

/**
 * The dispatcher of the support SDK: posts tasks to the UI thread, runs them in the background and
 * carries the settings and the update notifier.
 */
public class TaskDispatcher {

    public final SettingsStore settings;
    // background runner: submit(task) gives a Runnable that starts the task when run
    public final Workers workers = new Workers();
    // the same background runner under the name the chat rows use (executor.schedule(task).run())
    public final Workers executor = workers;
    public final UpdateNotifier updateNotifier = new UpdateNotifier();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final attachment.AttachmentHandler attachmentHandler = new attachment.AttachmentHandler();
    // the configuration's images (set with the configuration)
    public app.session.SessionConfig sessionConfig;

    public TaskDispatcher(SettingsStore settings) {
        this.settings = settings;
    }

    public void post(Runnable task) {
        uiHandler.post(task);
    }

    public void runOnUi(Runnable task) {
        post(task);
    }

    public void runAsync(Runnable task) {
        // submit only wraps the task; calling run on the wrapper is what queues it on the worker.
        workers.submit(task).run();
    }

    public attachment.AttachmentHandler getAttachmentHandler() {
        return attachmentHandler;
    }
}
