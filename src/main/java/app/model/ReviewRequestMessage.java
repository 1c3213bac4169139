/*
 * An agent's review request. actionEnabled starts true and buttonHidden false, and the copy
 * constructor carries both.
 */
package app.model;

/** The agent asks the user to review the app. */
public class ReviewRequestMessage extends ChatItem {

    public boolean actionEnabled = true;
    public boolean buttonHidden;

    public ReviewRequestMessage(String serverId, long timestamp, Author sender) {
        super(serverId, null, timestamp, sender, null);
    }

    public ReviewRequestMessage(ReviewRequestMessage other) {
        super(other);
        actionEnabled = other.actionEnabled;
        buttonHidden = other.buttonHidden;
    }

    @Override
    public ChatItem copyMessage() {
        return new ReviewRequestMessage(this);
    }
}
