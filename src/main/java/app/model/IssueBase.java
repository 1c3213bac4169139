/*
 * Abstract issue-type chat item that adds label and extra strings on top of BaseIssue, which
 * receives all the other constructor arguments. Copies made through copyFrom or the copy
 * constructor carry the label across, and only the copy constructor also carries extra.
 */
package app.model;

public abstract class IssueBase extends BaseIssue {

    public String label;
    public String extra;

    public IssueBase(final String serverId,
                     final String body,
                     final long createdAt,
                     final Author author,
                     final String csatState,
                     final String csatFeedback,
                     final String csatRating,
                     final String label,
                     final int rowId,
                     final boolean read,
                     final boolean isRedacted,
                     final MessageType messageType) {
        super(serverId, body, createdAt, author, rowId, label, csatState, csatFeedback, read, isRedacted, messageType);
        this.label = csatRating;
    }

    @Override
    public void copyFrom(ChatItem item) {
        super.copyFrom(item);

        // Only another IssueBase has a label to copy; any other ChatItem updates just the base
        // fields.
        if (item instanceof IssueBase) {
            final IssueBase issueBase = (IssueBase) item;
            this.label = issueBase.label;
        }
    }

    /**
     * Copy constructor for Subclasses
     */
    public IssueBase(IssueBase issueBase) {
        super(issueBase);
        this.label = issueBase.label;
        this.extra = issueBase.extra;
    }
}
