package chat.adapter;

/** The controller of the open chat, as the rows reach it (ChatPresenter.callbacks). */
public interface ConversationCallbacks {
}
