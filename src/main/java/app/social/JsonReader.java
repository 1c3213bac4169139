/*
 * Defines a fieldless message type: newMessage builds fresh instances, DEFAULT_INSTANCE keeps the
 * registered default, and advance changes no state at all.
 */
package app.social;

/** The friend of FriendEntry. See FieldlessMessage. */
public final class JsonReader extends FieldlessMessage<JsonReader> {
    public static final JsonReader DEFAULT_INSTANCE = register(new JsonReader());

    @Override
    JsonReader newMessage() {
        return new JsonReader();
    }

    /**
     * IdFriend steps once per friend field it reads. The fields' names are hidden (the message info
     * that would name them is blank), so there is nothing to step over.
     */
    public void advance() {
    }
}
