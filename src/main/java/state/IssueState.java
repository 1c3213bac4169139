/*
 * The conversation states that the backend reports, held as enum constants with no behavior of
 * their own.
 */
package state;

/** A conversation's state as the backend reports it (the state rules of the poll merge). */
public enum IssueState {
    NEW,
    IN_PROGRESS,
    WAITING_FOR_AGENT,
    COMPLETED_ISSUE_CREATED,
    RESOLUTION_REQUESTED,
    RESOLUTION_ACCEPTED,
    RESOLUTION_EXPIRED,
    RESOLUTION_REJECTED,
    REJECTED,
    CLOSED,
    ARCHIVED,
    AUTHOR_MISMATCH,
}
