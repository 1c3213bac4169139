package app.message;

import app.model.Author;
import app.model.Message2;

/** A message of a conversation as the listeners get it. */
public class ConversationMessage extends Message2 {

    public ConversationMessage(String body, String createdAt, long timestamp, Author author) {
        super(body, createdAt, timestamp, author);
    }
}
