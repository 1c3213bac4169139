package manager;

import app.model.MessageStatus;
import com.helpshift.common.exception.RootAPIException;
import conversation.Conversation;
import domain.Task;
import http.Response;
import messages.ConversationMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Sends a reply to the conversation on the backend; it ends SENT (with its server id) or UNSENT_RETRYABLE. */
public class SendMessageTask extends Task {
    public final ConversationManager manager;
    public final ConversationMessage reply;
    public final Conversation conversation;

    public SendMessageTask(ConversationManager manager, ConversationMessage reply, Conversation conversation) {
        this.manager = manager;
        this.reply = reply;
        this.conversation = conversation;
    }

    @Override
    public void run() {
        Map<String, String> form = new HashMap<>();
        form.put("profile_id", conversation.authorId);
        form.put("message_text", reply.body);
        form.put("referred_message_id", reply.referredServerId);
        try {
            Response response = manager.platform.getNetwork("/conversations/" + conversation.issueId + "/messages/",
                    "POST").makeRequest(new androidx.viewpager2.widget.d_2(form));
            if (response.status / 100 == 2) {
                reply.serverId = new JSONObject(response.body).getString("serverId");
                reply.setStatus(MessageStatus.SENT);
            } else {
                reply.setStatus(MessageStatus.UNSENT_RETRYABLE);
            }
        } catch (RootAPIException | JSONException e) {
            reply.setStatus(MessageStatus.UNSENT_RETRYABLE);
        }
        manager.dao.insertOrUpdateMessage(reply);
    }
}
