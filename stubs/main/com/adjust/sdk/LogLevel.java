package com.adjust.sdk;

/** Stand-in for the anti-bot build of the Adjust SDK (see README): its log levels. */
public enum LogLevel {
    /**
     * Only two of Adjust's seven levels.
     */
    INFO, SUPRESS
}
