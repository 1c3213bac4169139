/*
 * User-sent chat message holding a list of smart intent options, created with an empty server id
 * and the USER_SMART_INTENT type. All three copy methods build a new instance through the copy
 * constructor, while copyFrom updates this instance in place.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class SmartIntentMessage extends MessageWithStatus {

    public List<String> options;

    public SmartIntentMessage(final List<String> options,
                              final String messageBody,
                              final long createdAt,
                              final Author author) {

        super("", messageBody, createdAt, author, MessageType.USER_SMART_INTENT);

        this.options = options;
    }

    @Override
    public Object copyObject() {
        return new SmartIntentMessage(this);
    }

    @Override
    public ChatItem copyMessage() {
        return new SmartIntentMessage(this);
    }

    @Override
    public void copyFrom(ChatItem item) {
        super.copyFrom(item);

        if (item instanceof SmartIntentMessage) {
            SmartIntentMessage smartIntentMessage = (SmartIntentMessage) item;
            // The list reference is shared here, unlike in the copy constructor, so later edits to
            // either list show in both.
            this.options = smartIntentMessage.options;
        }
    }

    public SmartIntentMessage(final SmartIntentMessage original) {
        super(original);

        // Copies into a new list; original.options must not be null, or the ArrayList constructor
        // throws NullPointerException.
        this.options = new ArrayList<>(original.options);
    }

    public String getDate() {
        return getDateText();
    }

    public String getStatusText() {
        return getDateText();
    }

    @Override
    public MessageWithStatus copyBase() {
        return new SmartIntentMessage(this);
    }
}
