/*
 * Holds one card the agent sends: its content (title, image address, action payload), the image's
 * download state, and the ids that tie it to its message and conversation. The copy constructor
 * carries these over, so copyMessage hands out a new row object.
 */
package app.model;

import data.ActionPayload;

/** The agent's card: image, title and one action button. */
public class ActionCardMessage extends ChatItem {

    public enum ImageState {
        DOWNLOAD_NOT_STARTED, IMAGE_DOWNLOADING, IMAGE_DOWNLOADED
    }

    public static class Content {
        public String title;
        public String imageUrl;
        public ActionPayload payload = new ActionPayload();
    }

    /**
     * Copies share this Content object, so a change to the title or payload of one shows in the
     * other.
     */
    public Content content = new Content();
    public ImageState imageState = ImageState.DOWNLOAD_NOT_STARTED;
    public String messageId;
    public Long conversationLocalId;
    public AttachmentConfig attachmentConfig;

    public ActionCardMessage(String serverId, long timestamp, Author sender) {
        super(serverId, null, timestamp, sender, null);
        this.messageId = serverId;
    }

    public ActionCardMessage(ActionCardMessage other) {
        super(other);
        content = other.content;
        imageState = other.imageState;
        messageId = other.messageId;
        conversationLocalId = other.conversationLocalId;
    }

    @Override
    public ChatItem copyMessage() {
        return new ActionCardMessage(this);
    }
}
