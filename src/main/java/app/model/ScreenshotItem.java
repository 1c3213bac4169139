package app.model;

/** A screenshot the user sends, with its send state. */
public class ScreenshotItem extends ChatItem {

    public MessageStatus status = MessageStatus.SENDING;

    public ScreenshotItem(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, MessageType.SCREENSHOT);
    }

    public ScreenshotItem(ScreenshotItem other) {
        super(other);
        this.status = other.status;
    }

    @Override
    public ChatItem copyMessage() {
        return new ScreenshotItem(this);
    }
}
