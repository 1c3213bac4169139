/*
 * An immutable pair set in the constructor; value is untyped, so callers cast it to what the call
 * produced.
 */
package result;

/** The outcome of a call: success and its value. */
public class Result {

    public final boolean success;
    public final Object value;

    public Result(boolean success, Object value) {
        this.success = success;
        this.value = value;
    }
}
