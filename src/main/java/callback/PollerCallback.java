/*
 * Lets a poller ask the open chat for the id of the conversation creation request it waits for;
 * there may be none.
 */
package callback;

/** The open chat's side of a poll: the id of the conversation creation it waits for, if any. */
public interface PollerCallback {
    String getRequestId();
}
