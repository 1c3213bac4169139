/*
 * An immutable pair of the recorded action text and the prompt's numeric state, both fixed at
 * construction.
 */
package review;

/** What the user did with a review request: the recorded action and the prompt's state. */
public class ReviewData {

    public final String action;
    // 0 not asked yet, 1 reviewed, 2 asked again later
    public final int state;

    public ReviewData(String action, int state) {
        this.action = action;
        this.state = state;
    }
}
