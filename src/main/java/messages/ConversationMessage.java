/*
 * Models the user's reply as a status-bearing message that keeps the referred server id and reply
 * type, both final and fixed at construction, while domain and platform stay null until assigned.
 */
package messages;

import app.model.Author;
import app.model.ChatItem;
import app.model.MessageWithStatus;
import domain.Domain;
import platform.Platform;

import java.util.ArrayList;
import java.util.List;

/** The user's reply to a message (referredServerId); replyType 1 answers a bot's message. */
public class ConversationMessage extends MessageWithStatus {
    public final String referredServerId;
    public final int replyType;
    public Domain domain;
    public Platform platform;
    // told when the message's status changes
    public final List<Object> observers = new ArrayList<>();

    public ConversationMessage(String body, String createdAt, long epochTime, Author author, String referredServerId,
            int replyType) {
        super(body, createdAt, epochTime, author);
        this.referredServerId = referredServerId;
        this.replyType = replyType;
    }

    public void addObserver(Object observer) {
        observers.add(observer);
    }

    @Override
    public ChatItem copyMessage() {
        // Rebuilds from the constructor fields, so the copy starts with its own empty observers
        // list and null domain and platform; copyFrom then brings over what MessageWithStatus
        // holds.
        ConversationMessage copy = new ConversationMessage(body, createdAt, timestamp, sender, referredServerId,
                replyType);
        copy.copyFrom(this);
        return copy;
    }
}
