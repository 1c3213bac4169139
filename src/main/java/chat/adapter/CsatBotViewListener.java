/*
 * Receives rating changes from the admin CSAT bot view and sends each rating for the bound CSAT
 * message. The rating is rounded to a whole number. The send runs as a SendCsatTask wrapped by the
 * controller's domain worker. The holder and info passed in are kept as fields but not read here.
 */
package chat.adapter;

import app.csat.CsatInfo;
import app.model.CsatMessage;
import app.conversation2.ConversationController;
import app.conversation2.SendCsatTask;
import app.ui.ChatPresenter;

import com.helpshift.support.widget.AdminCSATBotView;

public class CsatBotViewListener implements AdminCSATBotView.AdminCSATBotListener {
    public final AdminCsatAdapter owner;
    public final AdminCsatAdapter.CsatViewHolder holder;
    public final CsatInfo info;
    public final CsatMessage csatMessage;

    public CsatBotViewListener(AdminCsatAdapter owner, AdminCsatAdapter.CsatViewHolder holder, CsatInfo info, CsatMessage csatMessage) {
        this.owner = owner;
        this.holder = holder;
        this.info = info;
        this.csatMessage = csatMessage;
    }

    // the rating goes to the backend as the conversation's CSAT
    @Override
    public void onRatingChanged(float rating) {
        ConversationController controller = ((ChatPresenter) owner.listener).conversationCallback;
        // Math.round on a float rounds half up, so 3.5 sends 4 and 2.4 sends 2; the task goes
        // through the domain worker's wrap before execute.
        controller.domain.worker.wrap(new SendCsatTask(controller, Math.round(rating), csatMessage)).execute();
    }
}
