/*
 * A fieldless message, registered with the protobuf runtime when the class loads.
 */
package app.social;

/** ItemStatus's status when a claim of the item is in progress. See FieldlessMessage. */
public final class Claim extends FieldlessMessage<Claim> {
    public static final Claim DEFAULT_INSTANCE = register(new Claim());

    @Override
    Claim newMessage() {
        return new Claim();
    }
}
