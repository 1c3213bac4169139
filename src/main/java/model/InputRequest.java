/*
 * Abstract chat item with a field constructor that passes null as ChatItem's last argument and a
 * copy constructor that delegates to ChatItem's.
 */
package model;

import app.model.Author;
import app.model.ChatItem;

/** A bot's message that waits for the user's answer (app.model.InputMessage is the typed-answer kind). */
public abstract class InputRequest extends ChatItem {

    public InputRequest(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, null);
    }

    public InputRequest(InputRequest other) {
        super(other);
    }
}
