package app.conversation2;

import com.helpshift.util.LogUtil;

import app.model.CsatMessage;
import domain.Task;

public class SendDefaultCsatTask extends Task {

    public final ConversationController viewModel;
    public final CsatMessage csat;

    public SendDefaultCsatTask(ConversationController viewModel, CsatMessage csat) {
        this.viewModel = viewModel;
        this.csat = csat;
    }

    @Override
    public void execute() {
        try {
            // Sends rating 0 with the flag true. Failures are caught and passed to LogUtil.warn without
            // the exception itself.
            viewModel.conversationManager.sendCsatResponse(viewModel.conversationProvider.getConversation(), 0,true,csat);
        } catch (Exception e) {
            LogUtil.warn("Helpshift_ConvsatnlVM", "Error sending csat response");
        }
    }
}
