/*
 * A fieldless message whose behaviour comes entirely from FieldlessMessage.
 */
package app.social;

/** ItemStatus's status when the item is available. See FieldlessMessage. */
public final class Available extends FieldlessMessage<Available> {
    public static final Available DEFAULT_INSTANCE = register(new Available());

    @Override
    Available newMessage() {
        // A fresh, empty instance for the runtime's NEW_MUTABLE_INSTANCE request.
        return new Available();
    }
}
