package app.conversation;

/**
 * The one renderer of the open chat: the object behind ConversationController.renderer and
 * ConversationViewModel.renderer (conversation, render and app.ui ConversationRenderer point here).
 */
public class ConversationRenderer {

    public String replyText = "";
    public boolean agentTyping;
    // -1 none, 2 reply to the agent
    public int replyMode = -1;

    public void setReplyText(String text) {
        replyText = text;
    }

    public void showAgentTyping(boolean show) {
        agentTyping = show;
    }
}
