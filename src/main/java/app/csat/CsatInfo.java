/*
 * Holds the rating question's data as mutable fields. options starts as an empty list, and each
 * option carries only its text.
 */
package app.csat;

import java.util.ArrayList;
import java.util.List;

/** The bot's rating question: the rating options (worst first) and the texts around them. */
public class CsatInfo {

    public static class CsatOption {
        public final String text;

        public CsatOption(String text) {
            this.text = text;
        }
    }

    public List<CsatOption> options = new ArrayList<>();
    public String feedbackText;
    public String newConversationText;
    public boolean showNewConversation;
}
