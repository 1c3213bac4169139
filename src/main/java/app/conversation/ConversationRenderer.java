/*
 * Holds the chat screen's display state (reply text, agent typing, reply mode, input on or off)
 * and passes item removals on to the chat list's adapter.
 */
package app.conversation;

import app.ui.ChatAdapter;

/**
 * The one renderer of the open chat: the object behind ConversationController.renderer and
 * ConversationViewModel.renderer (conversation, render and app.ui ConversationRenderer point here).
 * The names the tasks cast it to extend it: ui.ConversationScreen, then app.ui.ConversationalRenderer.
 */
public class ConversationRenderer implements render.ConversationView {

    // the chat list's adapter
    public ChatAdapter adapter;
    // the user's conversations, and where the rows open what they point to
    public manager.ConversationManager conversationManager;
    public conversation.ConversationNavigator navigator;
    // the chat's view-model (it sets itself here)
    public ui.ConversationViewModel viewModel;
    public boolean inputEnabled = true;

    /**
     * Starts empty rather than null.
     */
    public String replyText = "";
    public boolean agentTyping;
    // -1 none, 2 reply to the agent
    public int replyMode = -1;

    public void setReplyText(String text) {
        replyText = text;
    }

    /**
     * Only records the flag; nothing here redraws the view.
     */
    public void showAgentTyping(boolean show) {
        agentTyping = show;
    }

    public void notifyItemsRemoved(int start, int count) {
        // Removals reported before an adapter is set are dropped and not replayed later.
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(start, count);
        }
    }
}
