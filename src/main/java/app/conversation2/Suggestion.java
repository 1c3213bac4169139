/*
 * Pairs a smart intent option with a list of int ranges, built for each option from the user's
 * queries.
 */
package app.conversation2;

import java.util.List;

import intent.SmartIntentTree.Option;

public class Suggestion {

    public final Option option;
    public final List<IntPair> ranges;

    public Suggestion(Option option, List<IntPair> ranges) {
        this.option = option;
        this.ranges = ranges;
    }

}
