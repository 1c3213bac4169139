/*
 * Owns one daemon thread named support-worker that runs tasks in submission order. submit,
 * schedule and wrap return deferred handles that queue the task only when run or executed.
 */
package dispatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background thread of the dispatcher. submit(task) wraps the task; running the wrapper hands it to the
 * thread (callers write workers.submit(task).run()).
 */
public class Workers {

    public final ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "support-worker");
        // Daemon, so this thread never keeps the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public Runnable submit(Runnable task) {
        return () -> pool.execute(task);
    }

    // a task whose execute() runs task on this thread
    public domain.Task wrap(Runnable task) {
        return new domain.Task() {
            @Override
            public void execute() {
                pool.execute(task);
            }
        };
    }

    public Runnable schedule(Runnable task) {
        return submit(task);
    }
}
