/*
 * A separator row whose body is the agent's name. copyMessage rebuilds the final fields through
 * the constructor and takes every other ChatItem field with copyFrom.
 */
package app.model;

/** The row that names the agent who joined a session. */
public class AgentNoticeItem extends SeparatorItem {

    public final String agentName;

    public AgentNoticeItem(String agentName, String createdAt, long timestamp, boolean ended) {
        super(createdAt, timestamp, ended);
        this.agentName = agentName;
        this.body = agentName;
    }

    @Override
    public ChatItem copyMessage() {
        AgentNoticeItem copy = new AgentNoticeItem(agentName, createdAt, timestamp, ended);
        copy.copyFrom(this);
        return copy;
    }
}
