package com.helpshift.common.exception;

/** An SDK call that failed, with the kind of failure in h. */
public class RootAPIException extends RuntimeException {

    public final ExceptionType h;

    public RootAPIException(Throwable cause, ExceptionType type) {
        super(String.valueOf(type), cause);
        this.h = type;
    }

    public static RootAPIException c(Throwable cause, ExceptionType type) {
        if (cause instanceof RootAPIException) {
            return (RootAPIException) cause;
        }
        return new RootAPIException(cause, type);
    }
}
