/*
 * Two calls on the support screen's presenter: check the setup state again, or open the
 * conversation with the given extras.
 */
package chat;

import java.util.Map;

/** Shows the support screen's current part: refresh() looks again at the setup, showConversation opens the chat. */
public interface ChatPresenter {

    void refresh();

    void showConversation(Map<String, Object> extras);
}
