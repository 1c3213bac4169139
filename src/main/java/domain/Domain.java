/*
 * Pairs a dispatcher with its worker; worker is the same object as dispatcher.workers, so both run
 * tasks on one thread.
 */
package domain;

import dispatch.TaskDispatcher;

/** Where the SDK's tasks run: the dispatcher of one installed SDK. */
public class Domain {
    public final TaskDispatcher dispatcher;
    // the background thread, as the chat hands it tasks (worker.wrap(task).execute())
    public final dispatch.Workers worker;

    public Domain(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.worker = dispatcher.workers;
    }
}
