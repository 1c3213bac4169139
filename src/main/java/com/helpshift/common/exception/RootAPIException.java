package com.helpshift.common.exception;

/** A failed SDK operation: h is its type (e.g. an a_2), the cause is kept. */
public class RootAPIException extends RuntimeException {
    public final Object h;

    public RootAPIException(Throwable cause, Object type) {
        super(String.valueOf(type), cause);
        this.h = type;
    }

    public static RootAPIException c(Throwable cause, Object type) {
        return new RootAPIException(cause, type);
    }
}
