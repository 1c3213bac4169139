/*
 * When an FAQ opened from a suggestion message is shown, records it as the user's reply to that
 * suggestion. It builds a faq_read JSON payload with the publishId and posts it through
 * PostFoundTask for the current conversation. It then hands a ProcessItemsTask for that same
 * conversation to the controller's conversationSender.
 */
package app.ui;

import app.conversation2.ConversationController;
import app.conversation2.PostFoundTask;
import app.conversation2.ProcessItemsTask;
import app.model.AdminSuggestionMessage;
import java.util.Collections;
import org.json.JSONException;
import org.json.JSONObject;

/** The chat's listener of the question that a suggestion in it opened. */
public class QuestionSelectListener {
    public final ChatScreen screen;
    public final AdminSuggestionMessage message;
    public final String publishId;

    public QuestionSelectListener(ChatScreen screen, AdminSuggestionMessage message, String publishId) {
        this.screen = screen;
        this.message = message;
        this.publishId = publishId;
    }

    /** The question shows: the conversation gets the user's answer to the suggestion, then shows again. */
    public void onQuestionShown() {
        ConversationController controller = screen.controller;
        String title = publishId;
        // The publishId itself is the fallback title when no suggestion matches; if several match,
        // the last one's text wins. A suggestion with a null publishId throws here.
        for (AdminSuggestionMessage.AdminSuggestion suggestion : message.suggestions) {
            if (suggestion.publishId.equals(publishId)) {
                title = suggestion.text;
            }
        }
        try {
            String payload = new JSONObject().put("kind", "faq_read").put("publishId", publishId).toString();
            new PostFoundTask(controller, controller.sender.conversation.localId, message, title, payload).execute();
        } catch (JSONException e) {
            // With literal keys and string values, put does not throw, so this only satisfies the
            // checked exception.
            throw new IllegalStateException(e);
        }
        controller.conversationSender.send(new ProcessItemsTask(controller,
                Collections.singletonList(controller.sender.conversation)));
    }
}
