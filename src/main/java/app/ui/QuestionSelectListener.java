package app.ui;

import app.model.AdminSuggestionMessage;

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
}
