/*
 * Protocol-buffer lite message with eight fields: link_, openKey_, dismissKey_, token_,
 * messageKey_, iconKey_, targetApplication_ and bgImageKey_. dynamicMethod answers the library's
 * requests for new instances, builders, the schema and a parser. parseFrom uses that parser path
 * to decode a ByteString. DEFAULT_INSTANCE, created and registered in the static initializer, is
 * both the builders' starting point and the parse prototype.
 */
package app.social;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class NotificationContent extends com.google.protobuf.GeneratedMessageLite<NotificationContent, NotificationContent.Builder>
  implements MessageLiteOrBuilder {

  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      NotificationContent, NotificationContent.Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  @java.lang.Override
  public final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new NotificationContent();
      }
      case NEW_BUILDER: {
        return new NotificationContent.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Names must stay in declaration order, since newMessageInfo pairs each one with its
          // schema entry by position.
          java.lang.Object[] objects = new java.lang.Object[] {
            "link_",
            "openKey_",
            "dismissKey_",
            "token_",
            "messageKey_",
            "iconKey_",
            "targetApplication_",
            "bgImageKey_",
          };
          java.lang.String info =
              "";
          return newMessageInfo(
              DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<NotificationContent> parser = PARSER;
        if (parser == null) {
          // Only the thread that still sees null under the lock builds the parser, and the
          // volatile write makes it visible to later unlocked reads.
          synchronized (NotificationContent.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<NotificationContent>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    // Reached for any request not handled above.
    throw new UnsupportedOperationException();
  }

  public static NotificationContent parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    // Decodes through the library using DEFAULT_INSTANCE as the prototype. Invalid bytes raise
    // InvalidProtocolBufferException.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static volatile Parser<NotificationContent> PARSER;

  public static final NotificationContent DEFAULT_INSTANCE;
  static {
      // Registration lets the library find this instance by class.
      DEFAULT_INSTANCE = new NotificationContent();
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(NotificationContent.class, DEFAULT_INSTANCE);
  }
}
