/*
 * Protocol-buffer lite message with token_, count_, onlyNewRequests_ and a repeated list of
 * InviterInfo entries in from_. The library reaches the class through dynamicMethod for instances,
 * builders, the schema and the shared parser. Callers decode with parseFrom and read the list
 * through getFrom. DEFAULT_INSTANCE is created and registered in the static initializer before
 * builders or parsing can run.
 */
package app.social;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class PendingInvites extends com.google.protobuf.GeneratedMessageLite<PendingInvites, PendingInvites.Builder>
  implements MessageLiteOrBuilder {
  /**
   * Starts as the library's empty list, so getFrom on a fresh or default message returns an empty
   * list rather than null.
   */
  public com.google.protobuf.Internal.ProtobufList<InviterInfo> from_ =
      (com.google.protobuf.Internal.ProtobufList<InviterInfo>) (com.google.protobuf.Internal.ProtobufList) emptyProtobufList();

  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      PendingInvites, PendingInvites.Builder> implements MessageLiteOrBuilder {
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
        return new PendingInvites();
      }
      case NEW_BUILDER: {
        return new PendingInvites.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // InviterInfo.class follows "from_" so the schema knows the element type of that
          // repeated field. Removing it would leave the list's entries untyped.
          java.lang.Object[] objects = new java.lang.Object[] {
            "token_",
            "count_",
            "onlyNewRequests_",
            "from_",
            InviterInfo.class,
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
        Parser<PendingInvites> parser = PARSER;
        if (parser == null) {
          // Second null check under the lock keeps a racing thread from overwriting a parser
          // already published.
          synchronized (PendingInvites.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<PendingInvites>(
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
    throw new UnsupportedOperationException();
  }

  /**
   * Returns the field itself rather than a copy.
   */
  public List<InviterInfo> getFrom() {
    return from_;
  }

  public static PendingInvites parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static volatile Parser<PendingInvites> PARSER;

  public static final PendingInvites DEFAULT_INSTANCE;
  static {
      // Builders start from this instance, so it must exist before the first builder.
      DEFAULT_INSTANCE = new PendingInvites();
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(PendingInvites.class, DEFAULT_INSTANCE);
  }
}
