/*
 * Task that sends a CSAT response with the given rating and CSAT message for the controller's
 * current conversation, logging rather than rethrowing any exception.
 */
package app.conversation2;

import com.helpshift.util.LogUtil;

import app.model.CsatMessage;
import domain.Task;

public class SendCsatTask extends Task {

    public final ConversationController viewModel;
    public final int rating;
    public final CsatMessage csat;

    public SendCsatTask(ConversationController viewModel, int rating, CsatMessage csat) {
        this.viewModel = viewModel;
        this.rating = rating;
        this.csat = csat;
    }

    @Override
    public void execute() {
        try {
            // Passes false for the flag, whereas the default-response task passes true with rating
            // 0.
            viewModel.conversationManager.sendCsatResponse(viewModel.conversationProvider.getConversation(), rating, false, csat);
        } catch (Exception e) {
            LogUtil.error("Helpshift_ConvsatnlVM", "Error sending csat response",e);
        }
    }
}
