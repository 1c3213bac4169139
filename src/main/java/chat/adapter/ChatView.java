package chat.adapter;

/** The chat screen's view, as the rows reach it (ChatPresenter.screen). */
public interface ChatView {
}
