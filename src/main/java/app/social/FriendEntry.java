/*
 * Defines a protocol buffer lite message whose field table lists one field. The protobuf runtime
 * creates, describes and parses it through dynamicMethod. Parsing and builders both rely on
 * DEFAULT_INSTANCE from the static block, which the JVM sets before any static method can run. The
 * parser is created lazily and shared through a volatile field.
 */
package app.social;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.ConcurrentHashMap;

public final class FriendEntry extends com.google.protobuf.GeneratedMessageLite<FriendEntry, FriendEntry.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    public static final FriendEntry DEFAULT_INSTANCE;
    public static volatile com.google.protobuf.Parser<FriendEntry> parser;

    /**
     * The runtime fills a new message using DEFAULT_INSTANCE as its prototype. Invalid bytes raise
     * InvalidProtocolBufferException.
     */
    public static FriendEntry parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<FriendEntry, Builder> implements com.google.protobuf.MessageLiteOrBuilder {
        /**
         * The byte argument is unused. It only distinguishes this constructor, which dynamicMethod
         * calls for NEW_BUILDER.
         */
        public Builder(byte b) {
            this();
        }

        private Builder() {
            super(FriendEntry.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object obj, Object obj2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new FriendEntry();
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"friend_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Reads the volatile field once, then rechecks under the class lock so that
                // exactly one parser is created even if several threads ask at once.
                com.google.protobuf.Parser<FriendEntry> parser2 = parser;
                if (parser2 == null) {
                    synchronized (FriendEntry.class) {
                        parser2 = parser;
                        if (parser2 == null) {
                            parser2 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            parser = parser2;
                        }
                    }
                }
                return parser2;
            case GET_MEMOIZED_IS_INITIALIZED:
                // 1 means initialized. The constant answer tells the runtime to skip any
                // required-field scan.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public JsonReader getFriend() {
        return JsonReader.DEFAULT_INSTANCE;
    }

    static {
        FriendEntry friendEntry = new FriendEntry();
        DEFAULT_INSTANCE = friendEntry;
        // Register the default instance so the runtime can find it by class.
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(FriendEntry.class, friendEntry);
    }
}
