package com.helpshift.common.exception;

/** Why a request to the backend failed. */
public enum a_2 {
    NO_CONNECTION, ENTITY_TOO_LARGE_RETRIES_EXHAUSTED, TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED
}
