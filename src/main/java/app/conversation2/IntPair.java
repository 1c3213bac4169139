/*
 * An immutable pair of two ints; Suggestion keeps a list of these as its ranges.
 */
package app.conversation2;

public class IntPair {

    public final int first, second;

    public IntPair(final int first, final int second) {
        this.first = first;
        this.second = second;
    }

}
