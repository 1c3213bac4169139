/*
 * A user message row with a star rating. Both date getters return the local time from getDateText.
 */
package app.model;

/** A user's message as its row shows it; rating is the user's CSAT answer (stars). */
public class UserMessage extends MessageWithStatus {

    public float rating;

    public UserMessage(String serverId, String body, long timestamp, Author author, MessageType type) {
        super(serverId, body, timestamp, author, type);
    }

    public UserMessage(String body, String createdAt, long timestamp, Author author) {
        super(body, createdAt, timestamp, author);
    }

    public UserMessage(UserMessage other) {
        super(other);
        rating = other.rating;
    }

    public String getDate() {
        return getDateText();
    }

    public String getStatusText() {
        return getDateText();
    }

    @Override
    public MessageWithStatus copyBase() {
        return new UserMessage(this);
    }
}
