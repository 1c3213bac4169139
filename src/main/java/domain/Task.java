package domain;

/**
 * The one unit of work that the dispatcher runs. The code names it app.task.Task, app.tasks.Task and
 * domain.Task (the imports point here). One set of subclasses overrides execute(), the other run():
 * each calls the other, so a subclass overrides exactly one of them.
 */
public abstract class Task implements Runnable {

    public void execute() {
        run();
    }

    @Override
    public void run() {
        execute();
    }
}
