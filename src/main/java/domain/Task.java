/*
 * Either entry point may be called on any subclass, since each forwards to the other.
 */
package domain;

/**
 * The one unit of work that the dispatcher runs. One set of subclasses overrides execute(), the other
 * run(): each calls the other, so a subclass overrides exactly one of them.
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
