package chat.adapter;

/** The chat screen, as the rows reach it (ChatPresenter.callback). */
public interface ConversationCallback {
}
