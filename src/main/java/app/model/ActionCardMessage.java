package app.model;

/** An agent's action card (a call or link button with a title and image). */
public class ActionCardMessage extends ChatItem {
    public ActionCardMessage(String serverId, String body, long timestamp, Author author) {
        super(serverId, body, timestamp, author, null);
    }

    public ActionCardMessage(ActionCardMessage other) {
        super(other);
    }

    @Override
    public ChatItem copyMessage() {
        return new ActionCardMessage(this);
    }
}
