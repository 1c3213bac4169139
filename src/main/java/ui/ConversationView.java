/*
 * One callback for redrawing the messages; ConversationViewModel implements it.
 */
package ui;

/** The view a conversation's items are shown in (its items' field a). */
public interface ConversationView {

    void refreshMessages(boolean scrollToBottom);
}
