/*
 * Kinds of failure opening an attachment: no app opens it, or no file.
 */
package com.helpshift.common.exception;

/** Failures the user is told about on the chat screen. */
public enum AttachmentError implements ExceptionType {
    NO_APPS_FOR_OPENING_ATTACHMENT,
    FILE_NOT_FOUND,
}
