package app.social;

import com.google.protobuf.GeneratedMessageLite;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A message type that ItemStatus, PendingInvites, FriendEntry, GameInfo and InviteMessage name as a
 * part. The messages that hold it have blank message info, so its own fields are not known: it
 * declares none (proto3, no fields), keeps what it is sent as unknown fields and writes them back.
 */
abstract class FieldlessMessage<M extends FieldlessMessage<M>>
        extends GeneratedMessageLite<M, FieldlessMessage.Builder<M>> {
    private static final Map<Class<?>, FieldlessMessage<?>> DEFAULTS = new ConcurrentHashMap<>();

    /** Registers the default instance with the runtime, so it can be found by class. */
    @SuppressWarnings("unchecked")
    static <M extends FieldlessMessage<M>> M register(M defaultInstance) {
        DEFAULTS.put(defaultInstance.getClass(), defaultInstance);
        registerDefaultInstance((Class<M>) defaultInstance.getClass(), defaultInstance);
        return defaultInstance;
    }

    /** A new, empty message of the same type. */
    abstract M newMessage();

    public static final class Builder<M extends FieldlessMessage<M>>
            extends GeneratedMessageLite.Builder<M, Builder<M>> {
        Builder(M defaultInstance) {
            super(defaultInstance);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        M defaultInstance = (M) DEFAULTS.get(getClass());
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return newMessage();
            case NEW_BUILDER:
                return new Builder<>(defaultInstance);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(defaultInstance, "\u0000\u0000", new Object[0]);
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                return new DefaultInstanceBasedParser<>(defaultInstance);
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
