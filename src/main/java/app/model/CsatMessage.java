/*
 * A bot rating question whose id starts as its server id. Copies share one CsatInfo object, so
 * rating data set on one is seen by the other.
 */
package app.model;

import app.csat.CsatInfo;

/** The bot's rating question in the chat. */
public class CsatMessage extends ChatItem {

    public String id;
    public CsatInfo info = new CsatInfo();

    public CsatMessage(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, null);
        this.id = serverId;
    }

    public CsatMessage(CsatMessage other) {
        super(other);
        id = other.id;
        info = other.info;
    }

    @Override
    public ChatItem copyMessage() {
        return new CsatMessage(this);
    }
}
