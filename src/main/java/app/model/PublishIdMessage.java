/*
 * A row that has only a publish id and a time. copyMessage rebuilds it, takes the ChatItem fields
 * with copyFrom, and carries topSpacing by hand because copyFrom does not set it.
 */
package app.model;

/** The row naming the conversation ("issue #id"). */
public class PublishIdMessage extends ChatItem {

    public String publishId;
    public boolean topSpacing;

    public PublishIdMessage(String publishId, long timestamp) {
        super(null, null, timestamp, null, null);
        this.publishId = publishId;
    }

    @Override
    public ChatItem copyMessage() {
        PublishIdMessage copy = new PublishIdMessage(publishId, timestamp);
        copy.copyFrom(this);
        copy.topSpacing = topSpacing;
        return copy;
    }
}
