package app.conversation;

/** The fragment that holds the open chat. */
public interface ChatFragmentHost {
}
