/*
 * Makes a picker row from the option's text alone, adding nothing to the option.
 */
package app.conversation2;

import input.OptionSet;

/** An option of the bot's question as a row of the picker. */
public class OptionItem extends OptionSet.Option {

    public OptionItem(String text) {
        super(text);
    }
}
