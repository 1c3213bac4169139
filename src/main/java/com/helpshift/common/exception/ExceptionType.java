package com.helpshift.common.exception;

/** The kind of a RootAPIException, shown to the user by the screen that gets it. */
public interface ExceptionType {
}
