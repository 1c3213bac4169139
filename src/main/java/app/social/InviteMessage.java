/*
 * Protocol-buffer lite message with eight fields, from inviterAccountId_ through inviterImage_,
 * plus a getInviter accessor. dynamicMethod is the single entry point the library calls to make
 * instances and builders, get the field schema and obtain the parser. Parsing goes through the
 * static parseFrom, which relies on DEFAULT_INSTANCE. The static initializer creates and registers
 * that instance when the class loads, before any builder or parse can use it.
 */
package app.social;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class InviteMessage extends com.google.protobuf.GeneratedMessageLite<InviteMessage, InviteMessage.Builder>
  implements MessageLiteOrBuilder {

  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      InviteMessage, InviteMessage.Builder> implements MessageLiteOrBuilder {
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
        return new InviteMessage();
      }
      case NEW_BUILDER: {
        return new InviteMessage.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // The order of these names fixes which field each schema entry binds to, so reordering
          // them changes how the bytes map to fields.
          java.lang.Object[] objects = new java.lang.Object[] {
            "inviterAccountId_",
            "inviterName_",
            "link_",
            "inviterApplication_",
            "messageKey_",
            "buttonKey_",
            "token_",
            "inviterImage_",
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
        Parser<InviteMessage> parser = PARSER;
        if (parser == null) {
          // Re-reading PARSER inside the lock means a thread that waited here reuses the parser
          // another thread just stored rather than replacing it.
          synchronized (InviteMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<InviteMessage>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    // Reports every message as initialized, so no required-field check fails. The SET case has
    // nothing to store and returns null.
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }

  /**
   * Always yields JsonToken's default instance, whatever was parsed.
   */
  public JsonToken getInviter() {
    return JsonToken.DEFAULT_INSTANCE;
  }

  public static InviteMessage parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    // Throws InvalidProtocolBufferException when the bytes do not form a valid message.
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static volatile Parser<InviteMessage> PARSER;

  public static final InviteMessage DEFAULT_INSTANCE;
  static {
      DEFAULT_INSTANCE = new InviteMessage();
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(InviteMessage.class, DEFAULT_INSTANCE);
  }
}
