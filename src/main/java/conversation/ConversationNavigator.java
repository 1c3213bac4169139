package conversation;

/** Where the chat opens what its rows point to (ui.ChatNavigator). */
public interface ConversationNavigator {
}
