/*
 * Defines a message type with no fields; newMessage makes fresh instances and DEFAULT_INSTANCE
 * holds the registered default.
 */
package app.social;

/** One sender of PendingInvites' pending requests. See FieldlessMessage. */
public final class InviterInfo extends FieldlessMessage<InviterInfo> {
    public static final InviterInfo DEFAULT_INSTANCE = register(new InviterInfo());

    @Override
    InviterInfo newMessage() {
        return new InviterInfo();
    }
}
