/*
 * Models an attachment the user sends: a new one always starts in State.SENDING, and the copy
 * constructor carries messageId over after the superclass copy, so both constructors leave the
 * rest of the state to AttachmentMessage.
 */
package model;

import app.model.AttachmentMessage;
import app.model.Author;

/** A file of the user's that opens on tap once it is SENT (a screenshot); messageId names the opened file. */
public class OpenAttachmentMessage extends AttachmentMessage {

    public String messageId;

    public OpenAttachmentMessage(String serverId, String fileName, long timestamp, Author sender) {
        super(serverId, fileName, timestamp, sender, State.SENDING);
    }

    public OpenAttachmentMessage(OpenAttachmentMessage other) {
        super(other);
        messageId = other.messageId;
    }
}
