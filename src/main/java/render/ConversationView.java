package render;

/** The open chat's view as the conversations know it: the chat's renderer (app.conversation.ConversationRenderer). */
public interface ConversationView {
}
