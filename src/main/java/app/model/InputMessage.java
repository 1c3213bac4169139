package app.model;

import e8.MessageInput;

/** The bot's question that the user answers by typing (input says what kind of answer). */
public class InputMessage extends ChatItem {

    public MessageInput input = new MessageInput();

    public InputMessage(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, null);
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
