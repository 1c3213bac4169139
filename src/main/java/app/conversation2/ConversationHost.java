package app.conversation2;

/** What shows the smart intent's suggestions: the chat's ConversationController. */
public interface ConversationHost {
}
