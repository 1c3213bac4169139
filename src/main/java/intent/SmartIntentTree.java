/*
 * A mutable title plus a growing list of immutable labels; BotMessages.smartIntent fills the title
 * from the message body and the labels from the payload's options.
 */
package intent;

import java.util.ArrayList;
import java.util.List;

/** A bot's smart intent: the paths the user may choose, under its title (the root). */
public class SmartIntentTree {

    public static class Option {
        public final String label;

        public Option(String label) {
            this.label = label;
        }
    }

    public String title;
    public List<Option> options = new ArrayList<>();
}
