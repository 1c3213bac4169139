/*
 * Defines a fieldless message type whose newMessage returns a fresh instance and whose registered
 * default sits in DEFAULT_INSTANCE.
 */
package app.social;

/** The game of GameInfo and the inviter of InviteMessage. See FieldlessMessage. */
public final class JsonToken extends FieldlessMessage<JsonToken> {
    public static final JsonToken DEFAULT_INSTANCE = register(new JsonToken());

    @Override
    JsonToken newMessage() {
        return new JsonToken();
    }
}
