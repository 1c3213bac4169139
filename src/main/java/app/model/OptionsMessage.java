/*
 * A bot question with choices. payload holds the title, header texts, skip label, flags and option
 * list.
 */
package app.model;

import input.OptionSet;
import java.util.ArrayList;
import java.util.List;

/** The bot's question with options to pick (as pills, or in the picker sheet). */
public class OptionsMessage extends ChatItem {

    public static class Payload {
        public String title;
        public String headerText;
        public String headerSearchText;
        public String skipLabel;
        public boolean required;
        public boolean showAgent;
        // shown in the picker sheet, not as pills
        public boolean picker;
        /**
         * Starts empty, not null.
         */
        public List<OptionSet.Option> options = new ArrayList<>();
    }

    public Payload payload = new Payload();

    public OptionsMessage(String serverId, String body, long timestamp, Author sender) {
        super(serverId, body, timestamp, sender, null);
    }

    public OptionsMessage(OptionsMessage other) {
        super(other);
        // Shared, not copied: the copy and the original read and change one Payload and one
        // options list.
        payload = other.payload;
    }

    @Override
    public ChatItem copyMessage() {
        return new OptionsMessage(this);
    }
}
