/*
 * Base of every conversation row: ids, text, timing, sender, grouping flags, and the dispatcher
 * and config bound to it. Subclasses copy themselves through copyMessage, which is built on the
 * copy constructor or on copyFrom; copyFrom moves every field except flags.
 */
package app.model;

import dispatch.TaskDispatcher;
import java.text.DateFormat;
import java.util.Date;
import platform.AppConfig;

/**
 * One row of a conversation: a message or a list decoration (date marker, agent notice, ...).
 * timestamp is epoch millis; body is the message as sent or received and text what the row shows.
 */
public abstract class ChatItem {

    public String serverId;
    public Long localId;
    public String body;
    public String text;
    // the text a row is grouped by; rows without one are never grouped
    public String label;
    public String createdAt;
    public long timestamp;
    public Long sessionId = 0L;
    public Author sender;
    public boolean fromAgent;
    public MessageType type;
    public MessageFlags flags = new MessageFlags(false, false);
    public boolean updated;
    public boolean hidden;
    public TaskDispatcher dispatcher;
    public AppConfig config;

    public ChatItem(String serverId, String body, long timestamp, Author sender, MessageType type) {
        this.serverId = serverId;
        this.body = body;
        this.text = body;
        this.label = body;
        this.timestamp = timestamp;
        this.sender = sender;
        this.type = type;
        // An AGENT or BOT sender gives true; a LOCAL_USER or null sender gives false.
        this.fromAgent = sender != null && sender.role != Author.AuthorType.LOCAL_USER;
    }

    public ChatItem(ChatItem other) {
        // copyFrom runs the subclass's override before the subclass's own field initialisers. Any
        // subclass field that has an initialiser is therefore reset afterwards and must be set
        // again in the subclass constructor.
        copyFrom(other);
        // The copy gets its own MessageFlags, so regrouping the copy leaves the original's bubbles
        // alone; the constructor recomputes the derived fields.
        this.flags = new MessageFlags(other.flags.top, other.flags.bottom);
    }

    public void bind(TaskDispatcher dispatcher, AppConfig config) {
        this.dispatcher = dispatcher;
        this.config = config;
    }

    public boolean isVisible() {
        return !hidden;
    }

    // agents are grouped by this when their ids are not known
    public String getSenderKey() {
        // Keyed by name, so two agents with the same name fall into one group.
        return sender == null ? null : sender.name;
    }

    public String getSenderName() {
        return sender == null ? null : sender.name;
    }

    // the row's date line
    public String getText() {
        return getDateText();
    }

    // the row's local time, as its date line shows it
    public String getDateText() {
        // Uses the default locale and time zone. For example, a timestamp at 14:05 local time
        // shows as 2:05 PM in a US locale.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timestamp));
    }

    // the first row of a bubble group
    public boolean isGroupStart() {
        return flags.top;
    }

    /**
     * Shared references such as sender, dispatcher and config point to the same objects in both
     * items afterwards.
     */
    public void copyFrom(ChatItem item) {
        serverId = item.serverId;
        localId = item.localId;
        body = item.body;
        text = item.text;
        label = item.label;
        createdAt = item.createdAt;
        timestamp = item.timestamp;
        sessionId = item.sessionId;
        sender = item.sender;
        fromAgent = item.fromAgent;
        type = item.type;
        updated = item.updated;
        hidden = item.hidden;
        dispatcher = item.dispatcher;
        config = item.config;
    }

    public Object copyObject() {
        return copyMessage();
    }

    public abstract ChatItem copyMessage();
}
