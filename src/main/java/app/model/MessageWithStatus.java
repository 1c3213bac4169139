/*
 * A user message with its send status, conversation id and metadata. copyMessage goes through
 * copyBase, so subclasses return copies of their own type.
 */
package app.model;

/** A user's message with its send state. */
public class MessageWithStatus extends ChatItem {

    public MessageStatus status = MessageStatus.SENDING;
    public Long conversationLocalId;
    public Object metadata;
    // what the agent's or the bot's message carries besides its text (BotMessages), as JSON
    public String payload;

    public MessageWithStatus(String body, String createdAt, long timestamp, Author author) {
        super(null, body, timestamp, author, MessageType.USER_TEXT);
        this.createdAt = createdAt;
    }

    public MessageWithStatus(String serverId, String body, long timestamp, Author author, MessageType type) {
        super(serverId, body, timestamp, author, type);
    }

    public MessageWithStatus(MessageWithStatus other) {
        super(other);
        // Needed even though copyFrom set status during super(other): the field initialiser ran
        // afterwards and reset it to SENDING.
        this.status = other.status;
        this.conversationLocalId = other.conversationLocalId;
        this.metadata = other.metadata;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setMetadata(Object metadata) {
        this.metadata = metadata;
    }

    @Override
    public void copyFrom(ChatItem item) {
        super.copyFrom(item);
        // Another kind of item copies only its ChatItem fields; status, conversation id and
        // metadata stay as they were.
        if (item instanceof MessageWithStatus) {
            MessageWithStatus message = (MessageWithStatus) item;
            status = message.status;
            conversationLocalId = message.conversationLocalId;
            metadata = message.metadata;
        }
    }

    @Override
    public ChatItem copyMessage() {
        return copyBase();
    }

    /**
     * Subclasses override this, not copyMessage, to return a copy of their own class.
     */
    public MessageWithStatus copyBase() {
        return new MessageWithStatus(this);
    }
}
