/*
 * Defines a protocol buffer lite message that the protobuf runtime drives through dynamicMethod.
 * Its schema table names a status field, a case field and three message classes: Available,
 * Donation and Claim. The nested enum ItemStatusCode maps the wire numbers 0 to 5 to named
 * constants. Its lookups return null for unknown numbers, and its callers turn that null into
 * UNRECOGNIZED.
 */
package app.social;

import java.util.concurrent.ConcurrentHashMap;

public final class ItemStatus extends com.google.protobuf.GeneratedMessageLite<ItemStatus, ItemStatus.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    public static final ItemStatus DEFAULT_INSTANCE;
    public static volatile com.google.protobuf.Parser<ItemStatus> parser;

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ItemStatus, Builder> implements com.google.protobuf.MessageLiteOrBuilder {
        /**
         * The byte argument is ignored. It only selects this constructor, which dynamicMethod
         * calls for NEW_BUILDER.
         */
        public Builder(byte b) {
            this();
        }

        private Builder() {
            super(ItemStatus.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object obj, Object obj2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ItemStatus();
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case BUILD_MESSAGE_INFO:
                // The class objects are passed to newMessageInfo along with the field names, so
                // the runtime's schema can refer to those message types.
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"status_", "statusCase_", "type_", Available.class, Donation.class, Claim.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile parser field ensures that all callers
                // share one parser created on first use.
                com.google.protobuf.Parser<ItemStatus> parser2 = parser;
                if (parser2 == null) {
                    synchronized (ItemStatus.class) {
                        parser2 = parser;
                        if (parser2 == null) {
                            parser2 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            parser = parser2;
                        }
                    }
                }
                return parser2;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Returning 1 marks every instance as initialized, so no required-field check is
                // done.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public Claim getClaim() {
        return Claim.DEFAULT_INSTANCE;
    }

    public Donation getDonation() {
        return Donation.DEFAULT_INSTANCE;
    }

    public Available getAvailable() {
        return Available.DEFAULT_INSTANCE;
    }

    public ItemStatusCode getStatusCase() {
        ItemStatusCode forNumber = ItemStatusCode.forNumber(0);
        return forNumber == null ? ItemStatusCode.UNRECOGNIZED : forNumber;
    }

    static {
        ItemStatus itemStatus = new ItemStatus();
        DEFAULT_INSTANCE = itemStatus;
        // Register the default instance so the runtime can find it by class.
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(ItemStatus.class, itemStatus);
    }

    /**
     * Numbered status values. UNRECOGNIZED, with value -1, stands for any wire number outside 0 to
     * 5 and has no real number of its own.
     */
    public enum ItemStatusCode implements com.google.protobuf.Internal.EnumLite {
        UNKNOWN(0),
        AVAILABLE(1),
        DONATION_ACCEPTED(2),
        DONATION_SENT(3),
        DONATION_RECEIVED(4),
        CLAIM_IN_PROGRESS(5),
        UNRECOGNIZED(-1);

        public static final int AVAILABLE_VALUE = 1;
        public static final int CLAIM_IN_PROGRESS_VALUE = 5;
        public static final int DONATION_ACCEPTED_VALUE = 2;
        public static final int DONATION_RECEIVED_VALUE = 4;
        public static final int DONATION_SENT_VALUE = 3;
        public static final int UNKNOWN_VALUE = 0;
        /**
         * Adapter the runtime uses to map wire numbers to constants. It defers to forNumber, so
         * unknown numbers yield null.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<ItemStatusCode> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<ItemStatusCode>() {
            @Override
            public ItemStatusCode findValueByNumber(int number) {
                return ItemStatusCode.forNumber(number);
            }
        };
        private final int value;

        public static final class ItemStatusCodeVerifier implements com.google.protobuf.Internal.EnumVerifier {
            /**
             * Shared stateless instance. A number is in range exactly when forNumber finds a
             * constant for it; for example, 5 is in range and 6 is not.
             */
            public static final com.google.protobuf.Internal.EnumVerifier VERIFIER = new ItemStatusCodeVerifier();

            @Override
            public boolean isInRange(int i) {
                return ItemStatusCode.forNumber(i) != null;
            }
        }

        public static com.google.protobuf.Internal.EnumVerifier internalGetVerifier() {
            return ItemStatusCodeVerifier.VERIFIER;
        }

        @Override
        public final int getNumber() {
            // UNRECOGNIZED's -1 is not a valid wire number, so asking for it is an error rather
            // than a silent -1.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return this.value;
        }

        @Deprecated
        public static ItemStatusCode valueOf(int i) {
            return forNumber(i);
        }

        public static ItemStatusCode forNumber(int i) {
            // Explicit mapping from number to constant. For example, 3 gives DONATION_SENT, while
            // 6 or -1 fall to the default and give null, never UNRECOGNIZED.
            switch (i) {
                case 0:
                    return UNKNOWN;
                case 1:
                    return AVAILABLE;
                case 2:
                    return DONATION_ACCEPTED;
                case 3:
                    return DONATION_SENT;
                case 4:
                    return DONATION_RECEIVED;
                case 5:
                    return CLAIM_IN_PROGRESS;
                default:
                    return null;
            }
        }

        public static com.google.protobuf.Internal.EnumLiteMap<ItemStatusCode> internalGetValueMap() {
            return internalValueMap;
        }

        private ItemStatusCode(int i) {
            this.value = i;
        }
    }
}
