/*
 * Protocol-buffer lite message with one field, scid_. dynamicMethod supplies the library with new
 * instances, builders, the one-field schema and a shared parser. parseFrom decodes a ByteString
 * through that parser path. The static initializer creates and registers DEFAULT_INSTANCE, which
 * builders and parsing both start from.
 */
package app.social;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ScidHolder extends com.google.protobuf.GeneratedMessageLite<ScidHolder, ScidHolder.Builder>
  implements MessageLiteOrBuilder {

  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      ScidHolder, ScidHolder.Builder> implements MessageLiteOrBuilder {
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
        return new ScidHolder();
      }
      case NEW_BUILDER: {
        return new ScidHolder.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // The schema binds only scid_, in this position.
          java.lang.Object[] objects = new java.lang.Object[] {
            "scid_",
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
        Parser<ScidHolder> parser = PARSER;
        if (parser == null) {
          // Class-level lock with a volatile field: concurrent first callers end up sharing one
          // parser instance.
          synchronized (ScidHolder.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<ScidHolder>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      // Marks the message as always initialized, so there is no required-field failure. The SET
      // case stores nothing.
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }

  public static ScidHolder parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    // Malformed input surfaces as InvalidProtocolBufferException.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static volatile Parser<ScidHolder> PARSER;

  public static final ScidHolder DEFAULT_INSTANCE;
  static {
      DEFAULT_INSTANCE = new ScidHolder();
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(ScidHolder.class, DEFAULT_INSTANCE);
  }
}
