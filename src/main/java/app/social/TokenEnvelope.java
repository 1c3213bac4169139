/*
 * Protocol-buffer lite message wrapping a payload: a kind, three timestamps (issuedAt_,
 * expiration_, notBefore_) and raw bytes in data_. The nested NotificationType enum gives the
 * kinds numbers 0 to 16, plus UNRECOGNIZED. Its forNumber lookup backs getKind, the value map and
 * the range verifier. dynamicMethod supplies the library with instances, builders, the five-field
 * schema and a shared parser, and parseFrom decodes a ByteString through it. DEFAULT_INSTANCE is
 * created and registered in the static initializer before builders or parsing use it.
 */
package app.social;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Timestamp;

import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class TokenEnvelope extends com.google.protobuf.GeneratedMessageLite<TokenEnvelope, TokenEnvelope.Builder>
  implements MessageLiteOrBuilder {
  /**
   * Starts as ByteString.EMPTY, so getData on a fresh or default message gives an empty byte
   * string rather than null.
   */
  public com.google.protobuf.ByteString data_ = com.google.protobuf.ByteString.EMPTY;

  public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<
      TokenEnvelope, TokenEnvelope.Builder> implements MessageLiteOrBuilder {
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
        return new TokenEnvelope();
      }
      case NEW_BUILDER: {
        return new TokenEnvelope.Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // The position of each name fixes its schema binding. kind_ first, then the three
          // timestamps, then data_.
          java.lang.Object[] objects = new java.lang.Object[] {
            "kind_",
            "issuedAt_",
            "expiration_",
            "notBefore_",
            "data_",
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
        Parser<TokenEnvelope> parser = PARSER;
        if (parser == null) {
          // Double-checked locking: the volatile PARSER read avoids the lock once set, and the
          // locked re-read stops racing threads from each storing their own parser.
          synchronized (TokenEnvelope.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<TokenEnvelope>(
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
   * Returns the stored ByteString itself.
   */
  public com.google.protobuf.ByteString getData() {
    return data_;
  }

  /**
   * Returns Timestamp's shared default instance without consulting the message. getExpiration and
   * getNotBefore do the same.
   */
  public Timestamp getIssuedAt() {
    return Timestamp.getDefaultInstance();
  }

  public Timestamp getExpiration() {
    return Timestamp.getDefaultInstance();
  }

  public NotificationType getKind() {
    // forNumber(0) maps to UNKNOWN, so this returns UNKNOWN. The UNRECOGNIZED fallback applies
    // only when forNumber yields null, which happens for numbers outside 0 to 16.
    NotificationType result = NotificationType.forNumber(0);
    return result == null ? NotificationType.UNRECOGNIZED : result;
  }

  public Timestamp getNotBefore() {
    return Timestamp.getDefaultInstance();
  }

  public static TokenEnvelope parseFrom(
      com.google.protobuf.ByteString data)
      throws InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }

  public static volatile Parser<TokenEnvelope> PARSER;

  public static final TokenEnvelope DEFAULT_INSTANCE;
  static {
      // Builders pass this instance to their super constructor, so it must exist before any
      // builder is created.
      DEFAULT_INSTANCE = new TokenEnvelope();
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(TokenEnvelope.class, DEFAULT_INSTANCE);
  }
  /**
   * Protocol-buffer enum of notification kinds. Each constant stores its wire number, and
   * forNumber maps numbers back to constants. UNRECOGNIZED stands for numbers that have no
   * constant.
   */
  public enum NotificationType
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>UNKNOWN = 0;</code>
     */
    UNKNOWN(0),
    /**
     * <code>INVITE_TO_PLAY = 1;</code>
     */
    INVITE_TO_PLAY(1),
    /**
     * <code>FRIEND_REQUEST_CREATED = 2;</code>
     */
    FRIEND_REQUEST_CREATED(2),
    /**
     * <code>FRIEND_REQUEST_ACCEPTED = 3;</code>
     */
    FRIEND_REQUEST_ACCEPTED(3),
    /**
     * <code>FRIEND_REQUEST_REJECTED = 4;</code>
     */
    FRIEND_REQUEST_REJECTED(4),
    /**
     * <code>FRIEND_REQUEST_CANCELLED = 5;</code>
     */
    FRIEND_REQUEST_CANCELLED(5),
    /**
     * <code>FRIEND_REQUESTS_PENDING = 6;</code>
     */
    FRIEND_REQUESTS_PENDING(6),
    /**
     * <code>FRIEND_REMOVED = 7;</code>
     */
    FRIEND_REMOVED(7),
    /**
     * <code>ADD_IN_GAME_FRIENDS = 8;</code>
     */
    ADD_IN_GAME_FRIENDS(8),
    /**
     * <code>PROMOTION = 9;</code>
     */
    PROMOTION(9),
    /**
     * <code>DONATION_ACCEPTED = 10;</code>
     */
    DONATION_ACCEPTED(10),
    /**
     * <code>DONATION_REJECTED = 11;</code>
     */
    DONATION_REJECTED(11),
    /**
     * <code>DONATION_RECEIVED_V1 = 12;</code>
     */
    DONATION_RECEIVED_V1(12),
    /**
     * <code>ITEMS_ADDED_V1 = 13;</code>
     */
    ITEMS_ADDED_V1(13),
    /**
     * <code>CUSTOM = 14;</code>
     */
    CUSTOM(14),
    /**
     * <code>INVITE_TO_PLAY_REJECTED = 15;</code>
     */
    INVITE_TO_PLAY_REJECTED(15),
    /**
     * <code>PROMOTION_V1 = 16;</code>
     */
    PROMOTION_V1(16),
    /**
     * Carries -1, which forNumber never returns and getNumber refuses to report.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>UNKNOWN = 0;</code>
     */
    public static final int UNKNOWN_VALUE = 0;
    /**
     * <code>INVITE_TO_PLAY = 1;</code>
     */
    public static final int INVITE_TO_PLAY_VALUE = 1;
    /**
     * <code>FRIEND_REQUEST_CREATED = 2;</code>
     */
    public static final int FRIEND_REQUEST_CREATED_VALUE = 2;
    /**
     * <code>FRIEND_REQUEST_ACCEPTED = 3;</code>
     */
    public static final int FRIEND_REQUEST_ACCEPTED_VALUE = 3;
    /**
     * <code>FRIEND_REQUEST_REJECTED = 4;</code>
     */
    public static final int FRIEND_REQUEST_REJECTED_VALUE = 4;
    /**
     * <code>FRIEND_REQUEST_CANCELLED = 5;</code>
     */
    public static final int FRIEND_REQUEST_CANCELLED_VALUE = 5;
    /**
     * <code>FRIEND_REQUESTS_PENDING = 6;</code>
     */
    public static final int FRIEND_REQUESTS_PENDING_VALUE = 6;
    /**
     * <code>FRIEND_REMOVED = 7;</code>
     */
    public static final int FRIEND_REMOVED_VALUE = 7;
    /**
     * <code>ADD_IN_GAME_FRIENDS = 8;</code>
     */
    public static final int ADD_IN_GAME_FRIENDS_VALUE = 8;
    /**
     * <code>PROMOTION = 9;</code>
     */
    public static final int PROMOTION_VALUE = 9;
    /**
     * <code>DONATION_ACCEPTED = 10;</code>
     */
    public static final int DONATION_ACCEPTED_VALUE = 10;
    /**
     * <code>DONATION_REJECTED = 11;</code>
     */
    public static final int DONATION_REJECTED_VALUE = 11;
    /**
     * <code>DONATION_RECEIVED_V1 = 12;</code>
     */
    public static final int DONATION_RECEIVED_V1_VALUE = 12;
    /**
     * <code>ITEMS_ADDED_V1 = 13;</code>
     */
    public static final int ITEMS_ADDED_V1_VALUE = 13;
    /**
     * <code>CUSTOM = 14;</code>
     */
    public static final int CUSTOM_VALUE = 14;
    /**
     * <code>INVITE_TO_PLAY_REJECTED = 15;</code>
     */
    public static final int INVITE_TO_PLAY_REJECTED_VALUE = 15;
    /**
     * <code>PROMOTION_V1 = 16;</code>
     */
    public static final int PROMOTION_V1_VALUE = 16;

    @java.lang.Override
    public final int getNumber() {
      // UNRECOGNIZED has no real wire number, so asking for one throws rather than leaking -1.
      if (this == UNRECOGNIZED) {
        throw new java.lang.IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return value;
    }

    /**
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static NotificationType valueOf(int value) {
      // Same lookup as forNumber, kept under the older name.
      return forNumber(value);
    }

    /**
     * Maps 0 to 16 to their constants. Any other number, for example 17 or -1, gives null instead
     * of UNRECOGNIZED.
     */
    public static NotificationType forNumber(int value) {
      switch (value) {
        case 0: return UNKNOWN;
        case 1: return INVITE_TO_PLAY;
        case 2: return FRIEND_REQUEST_CREATED;
        case 3: return FRIEND_REQUEST_ACCEPTED;
        case 4: return FRIEND_REQUEST_REJECTED;
        case 5: return FRIEND_REQUEST_CANCELLED;
        case 6: return FRIEND_REQUESTS_PENDING;
        case 7: return FRIEND_REMOVED;
        case 8: return ADD_IN_GAME_FRIENDS;
        case 9: return PROMOTION;
        case 10: return DONATION_ACCEPTED;
        case 11: return DONATION_REJECTED;
        case 12: return DONATION_RECEIVED_V1;
        case 13: return ITEMS_ADDED_V1;
        case 14: return CUSTOM;
        case 15: return INVITE_TO_PLAY_REJECTED;
        case 16: return PROMOTION_V1;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<NotificationType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lookup table handed to the library, which simply delegates to forNumber, so it returns null
     * for the same numbers.
     */
    private static final com.google.protobuf.Internal.EnumLiteMap<
        NotificationType> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<NotificationType>() {
            public NotificationType findValueByNumber(int number) {
              return NotificationType.forNumber(number);
            }
          };

    public static com.google.protobuf.Internal.EnumVerifier
        internalGetVerifier() {
      // Returns the shared verifier, which uses the same forNumber range check.
      return NotificationTypeVerifier.INSTANCE;
    }

    /**
     * Verifier the library can call to test whether a number is a known kind before using it.
     */
    public static final class NotificationTypeVerifier implements
         com.google.protobuf.Internal.EnumVerifier {
      public static final com.google.protobuf.Internal.EnumVerifier
          INSTANCE = new NotificationTypeVerifier();
      @java.lang.Override
      public boolean isInRange(int number) {
        // True exactly when forNumber finds a constant, so 0 to 16 pass, while 17 and -1 fail even
        // though UNRECOGNIZED holds -1.
        return NotificationType.forNumber(number) != null;
      }
    };

    /**
     * Wire number given by each constant's declaration and returned by getNumber.
     */
    private final int value;

    private NotificationType(int value) {
      this.value = value;
    }

  }

}
