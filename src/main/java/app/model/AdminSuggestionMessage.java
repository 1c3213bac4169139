/*
 * Holds an agent's message together with the FAQ suggestions listed under it. Each suggestion is a
 * fixed text, publish id and language. Copies get their own list of the same suggestion objects.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/** The agent's message with FAQ suggestions below it. */
public class AdminSuggestionMessage extends ChatItem {

    public static class AdminSuggestion {
        public final String text;
        public final String publishId;
        public final String language;

        public AdminSuggestion(String text, String publishId, String language) {
            this.text = text;
            this.publishId = publishId;
            this.language = language;
        }
    }

    public List<AdminSuggestion> suggestions = new ArrayList<>();
    public String source;

    public AdminSuggestionMessage(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, null);
    }

    public AdminSuggestionMessage(AdminSuggestionMessage other) {
        super(other);
        // The new list means that adding or removing suggestions on the copy leaves the original's
        // list as it was; the suggestions themselves are immutable and shared.
        suggestions = new ArrayList<>(other.suggestions);
        source = other.source;
    }

    public String getStatusText() {
        return getDateText();
    }

    @Override
    public ChatItem copyMessage() {
        return new AdminSuggestionMessage(this);
    }
}
