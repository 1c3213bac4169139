/*
 * A mutable record of one agent in one session: status starts as UNKNOWN and the rest at Java
 * defaults.
 */
package app.conversation;

import app.participation.ParticipationStatus;

/** An agent's part in one session of a conversation (the session id is id). */
public class ParticipantInfo {

    public long id;
    public boolean active;
    public boolean anonymous;
    public String name;
    public ParticipationStatus status = ParticipationStatus.UNKNOWN;
}
