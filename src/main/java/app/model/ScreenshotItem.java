/*
 * A screenshot the user sends, built on OpenAttachmentMessage. The type is set to SCREENSHOT after
 * the parent constructor returns, so it replaces any type the parent set.
 */
package app.model;

import model.OpenAttachmentMessage;

/** A screenshot the user sends, with its send state (status, which setState keeps with the attachment's state). */
public class ScreenshotItem extends OpenAttachmentMessage {

    public ScreenshotItem(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender);
        type = MessageType.SCREENSHOT;
    }

    public ScreenshotItem(ScreenshotItem other) {
        super(other);
    }

    @Override
    public ChatItem copyMessage() {
        return new ScreenshotItem(this);
    }
}
