package domain;

import dispatch.TaskDispatcher;

/** Where the SDK's tasks run: the dispatcher of one installed SDK. */
public class Domain {
    public final TaskDispatcher dispatcher;

    public Domain(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
