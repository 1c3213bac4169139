/*
 * A fieldless message; newMessage gives the runtime a fresh, empty instance to parse into.
 */
package app.social;

/** ItemStatus's status when the item is a donation. See FieldlessMessage. */
public final class Donation extends FieldlessMessage<Donation> {
    public static final Donation DEFAULT_INSTANCE = register(new Donation());

    @Override
    Donation newMessage() {
        return new Donation();
    }
}
