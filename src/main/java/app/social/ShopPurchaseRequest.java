/*
 * Defines a protocol buffer lite message whose schema table names a token field and a shop item
 * field. The protobuf runtime drives it through dynamicMethod. The shop item getter hands back a
 * ProductInfo, whose own enum decoding and list field are described with that type.
 * DEFAULT_INSTANCE is built in the static block before any parse or Builder can use it as a
 * template, and the parser is created once on demand.
 */
package app.social;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.ConcurrentHashMap;

public final class ShopPurchaseRequest extends com.google.protobuf.GeneratedMessageLite<ShopPurchaseRequest, ShopPurchaseRequest.Builder> implements com.google.protobuf.MessageLiteOrBuilder {
    public static final ShopPurchaseRequest DEFAULT_INSTANCE;
    public static volatile com.google.protobuf.Parser<ShopPurchaseRequest> parser;

    /**
     * The runtime parses the bytes into a new message patterned on DEFAULT_INSTANCE. Invalid bytes
     * raise InvalidProtocolBufferException.
     */
    public static ShopPurchaseRequest parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    @Override
    public final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke method, Object obj, Object obj2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ShopPurchaseRequest();
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"token_", "shopItem_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking. One volatile read on the fast path, and a recheck under
                // the class lock so that racing first callers cannot create two parsers.
                com.google.protobuf.Parser<ShopPurchaseRequest> parser2 = parser;
                if (parser2 == null) {
                    synchronized (ShopPurchaseRequest.class) {
                        parser2 = parser;
                        if (parser2 == null) {
                            parser2 = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            parser = parser2;
                        }
                    }
                }
                return parser2;
            case GET_MEMOIZED_IS_INITIALIZED:
                // A constant 1 reports the message as initialized, so the runtime skips
                // required-field checks.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public ProductInfo getShopItem() {
        return ProductInfo.DEFAULT_INSTANCE;
    }

    static {
        ShopPurchaseRequest shopPurchaseRequest = new ShopPurchaseRequest();
        DEFAULT_INSTANCE = shopPurchaseRequest;
        // Register the default instance so the runtime can find it by class.
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(ShopPurchaseRequest.class, shopPurchaseRequest);
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<ShopPurchaseRequest, Builder> implements com.google.protobuf.MessageLiteOrBuilder {
        /**
         * The byte argument is ignored. It only selects this constructor, which dynamicMethod
         * calls for NEW_BUILDER.
         */
        public Builder(byte b) {
            this();
        }

        private Builder() {
            super(ShopPurchaseRequest.DEFAULT_INSTANCE);
        }
    }
}
