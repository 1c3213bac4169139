/*
 * The names must match AttachmentMessage.State, whose setState looks them up with valueOf.
 */
package app.model;

/** Send state of a user message; attachments also go through the download states. */
public enum MessageStatus {
    SENDING,
    SENT,
    UNSENT_RETRYABLE,
    UNSENT_NOT_RETRYABLE,
    DOWNLOAD_NOT_STARTED,
    DOWNLOADING,
}
