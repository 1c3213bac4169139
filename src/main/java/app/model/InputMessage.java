/*
 * A bot question the user answers by typing. The copy shares the same MessageInput object, so
 * input settings changed on one are seen by the other.
 */
package app.model;

import e8.MessageInput;
import model.InputRequest;

/** The bot's question that the user answers by typing (input says what kind of answer). */
public class InputMessage extends InputRequest {

    public MessageInput input = new MessageInput();

    public InputMessage(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender);
    }

    public InputMessage(InputMessage other) {
        super(other);
        input = other.input;
    }

    @Override
    public ChatItem copyMessage() {
        return new InputMessage(this);
    }
}
