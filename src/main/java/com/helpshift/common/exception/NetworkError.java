/*
 * Network failures: no connection, or one of two retry limits used up.
 */
package com.helpshift.common.exception;

/** Network call failures. */
public enum NetworkError implements ExceptionType {
    NO_CONNECTION,
    ENTITY_TOO_LARGE_RETRIES_EXHAUSTED,
    TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED,
}
