/*
 * Callback contract for pushing refresh, clear, read-receipt, agent-message, hide, CSAT and
 * message-list updates to whatever implements it.
 */
package app.conversation2;

import java.util.ArrayList;

import app.csat.CsatState;
import messages.ConversationMessage;

public interface ConversationListener  {
    void refresh();

    void clear();

    void setLastRead(long lastMessageTimestampForReadReceipt);

    void showAgent(ConversationMessage agentMessagePayload);

    void hide();

    void showCsat(CsatState state);

    void setMessages(ArrayList response);
}
