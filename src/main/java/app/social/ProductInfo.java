/*
 * Defines a protocol buffer lite message that holds an integer product type and a list of
 * application strings, and has getters for an item status. The protobuf runtime builds and parses
 * it through dynamicMethod, starting from DEFAULT_INSTANCE set in the static block. The nested
 * ProductType enum turns the stored integer into a named constant, and getType maps numbers it
 * does not know to UNRECOGNIZED.
 */
package app.social;


import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ProductInfo extends com.google.protobuf.GeneratedMessageLite<ProductInfo, ProductInfo.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    public static final ProductInfo DEFAULT_INSTANCE;
    public static volatile com.google.protobuf.Parser<ProductInfo> parser;
    /**
     * Starts as a non-null empty list, so a new message has no applications rather than a null
     * field.
     */
    public com.google.protobuf.Internal.ProtobufList<String> applications_ = (com.google.protobuf.Internal.ProtobufList<String>) (com.google.protobuf.Internal.ProtobufList) emptyProtobufList();
    /**
     * Raw wire number of the product type. Its default of 0 reads back as UNKNOWN through getType.
     */
    public int type_;

    public enum ProductType implements com.google.protobuf.Internal.EnumLite {
        UNKNOWN(0),
        SEASON_PASS(1),
        UNRECOGNIZED(-1);

        public static final int SEASON_PASS_VALUE = 1;
        public static final int UNKNOWN_VALUE = 0;
        /**
         * Lookup adapter for the runtime. It delegates to forNumber and passes through its null
         * for unknown numbers.
         */
        private static final com.google.protobuf.Internal.EnumLiteMap<ProductType> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<ProductType>() {
            @Override
            public ProductType findValueByNumber(int number) {
                return ProductType.forNumber(number);
            }
        };
        private final int value;

        public static final class ProductTypeVerifier implements com.google.protobuf.Internal.EnumVerifier {
            public static final com.google.protobuf.Internal.EnumVerifier VERIFIER = new ProductTypeVerifier();

            @Override
            public boolean isInRange(int i) {
                // In range only for 0 and 1, the two numbers forNumber recognizes.
                return ProductType.forNumber(i) != null;
            }
        }

        public static com.google.protobuf.Internal.EnumVerifier internalGetVerifier() {
            return ProductTypeVerifier.VERIFIER;
        }

        @Override
        public final int getNumber() {
            // UNRECOGNIZED holds -1, which is not a wire number, so it throws instead of returning
            // that value.
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
            }
            return this.value;
        }

        @Deprecated
        public static ProductType valueOf(int i) {
            return forNumber(i);
        }

        public static ProductType forNumber(int i) {
            // Only 0 and 1 are known. For example, 0 gives UNKNOWN, 1 passes both checks and gives
            // SEASON_PASS, and 2 or -5 return null.
            if (i == 0) {
                return UNKNOWN;
            }
            if (i != 1) {
                return null;
            }
            return SEASON_PASS;
        }

        public static com.google.protobuf.Internal.EnumLiteMap<ProductType> internalGetValueMap() {
            return internalValueMap;
        }

        private ProductType(int i) {
            this.value = i;
        }
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ProductInfo, Builder> implements com.google.protobuf.MessageLiteOrBuilder {
        /**
         * The byte parameter is ignored. It only selects this constructor for dynamicMethod.
         */
        public Builder(byte b) {
            this();
        }

        private Builder() {
            super(ProductInfo.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object obj, Object obj2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ProductInfo();
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "productId_", "type_", "applications_", "status_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The parser is created once under the class lock. The second null check stops a
                // waiting thread from creating a duplicate.
                com.google.protobuf.Parser<ProductInfo> parser2 = parser;
                if (parser2 == null) {
                    synchronized (ProductInfo.class) {
                        parser2 = parser;
                        if (parser2 == null) {
                            parser2 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            parser = parser2;
                        }
                    }
                }
                return parser2;
            case GET_MEMOIZED_IS_INITIALIZED:
                // A constant 1 marks every instance as initialized, so required-field checks never
                // run.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public List<String> getApplications() {
        // Returns the field object itself, so callers see the same list instance that this message
        // stores.
        return this.applications_;
    }

    public ItemStatus getStatus() {
        return ItemStatus.DEFAULT_INSTANCE;
    }

    public ProductType getType() {
        // A known number maps directly, while an unknown one gives null and is reported as
        // UNRECOGNIZED. For example, type_ 1 gives SEASON_PASS and type_ 7 gives UNRECOGNIZED.
        ProductType forNumber = ProductType.forNumber(this.type_);
        return forNumber == null ? ProductType.UNRECOGNIZED : forNumber;
    }

    static {
        ProductInfo productInfo = new ProductInfo();
        DEFAULT_INSTANCE = productInfo;
        // Register the default instance so the runtime can find it by class.
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(ProductInfo.class, productInfo);
    }
}
