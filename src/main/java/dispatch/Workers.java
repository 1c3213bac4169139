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
        thread.setDaemon(true);
        return thread;
    });

    public Runnable submit(Runnable task) {
        return () -> pool.execute(task);
    }

    public Runnable schedule(Runnable task) {
        return submit(task);
    }
}
