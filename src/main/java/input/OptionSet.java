/*
 * A mutable list, starting empty, of options that each hold one immutable text; BotMessages
 * appends to it when it parses an options payload.
 */
package input;

import java.util.ArrayList;
import java.util.List;

/** The options a bot offers to pick from. */
public class OptionSet {

    public static class Option {
        public final String text;

        public Option(String text) {
            this.text = text;
        }
    }

    public List<Option> options = new ArrayList<>();
}
