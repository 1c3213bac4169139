/*
 * Runtime exception carrying an ExceptionType, with the type's string form as its message.
 */
package com.helpshift.common.exception;

/** An SDK call that failed, with its kind of failure. */
public class RootAPIException extends RuntimeException {

    public final ExceptionType exceptionType;

    public RootAPIException(Throwable cause, ExceptionType type) {
        super(String.valueOf(type), cause);
        this.exceptionType = type;
    }

    public static RootAPIException wrap(Throwable cause, ExceptionType type) {
        // An exception already of this class is returned as it is, so it keeps its first type
        // rather than being nested under a new one.
        if (cause instanceof RootAPIException) {
            return (RootAPIException) cause;
        }
        return new RootAPIException(cause, type);
    }
}
