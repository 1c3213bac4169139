/*
 * Boxed Integers, so compare them with equals, since == on two separate 404 boxes can be false.
 */
package errors;

/** HTTP statuses of the backend that the SDK handles by name. */
public class NetworkErrorCodes {
    public static final Integer CONTENT_NOT_FOUND = 404;
    public static final Integer CONTENT_UNAVAILABLE = 410;
}
