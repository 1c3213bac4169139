/*
 * Abstract chat item whose constructor passes its fields to ChatItem with null as the last
 * argument.
 */
package model;

import app.model.Author;
import app.model.ChatItem;

/** The user's answer to an agent's action, sent as its text. */
public abstract class ActionMessage extends ChatItem {

    public ActionMessage(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, null);
    }
}
