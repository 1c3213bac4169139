/*
 * Adds the row id, CSAT state and feedback, read flag and redaction flag to a message. The copy
 * constructor and copyFrom both go through copyIssueFields, so a new field here needs adding in
 * one place only.
 */
package app.model;

/** A message that carries the conversation's CSAT answer and read/redaction state. */
public abstract class BaseIssue extends ChatItem {

    public int rowId;
    public String csatState;
    public String csatFeedback;
    public boolean read;
    public boolean isRedacted;

    public BaseIssue(String serverId, String body, long createdAt, Author author, int rowId, String label,
                     String csatState, String csatFeedback, boolean read, boolean isRedacted, MessageType type) {
        super(serverId, body, createdAt, author, type);
        this.rowId = rowId;
        this.label = label;
        this.csatState = csatState;
        this.csatFeedback = csatFeedback;
        this.read = read;
        this.isRedacted = isRedacted;
    }

    public BaseIssue(BaseIssue other) {
        super(other);
        copyIssueFields(other);
    }

    @Override
    public void copyFrom(ChatItem item) {
        super.copyFrom(item);
        // Only another BaseIssue has these fields. Any other item copies just its ChatItem part
        // and leaves these fields as they were.
        if (item instanceof BaseIssue) {
            copyIssueFields((BaseIssue) item);
        }
    }

    private void copyIssueFields(BaseIssue other) {
        rowId = other.rowId;
        csatState = other.csatState;
        csatFeedback = other.csatFeedback;
        read = other.read;
        isRedacted = other.isRedacted;
    }
}
