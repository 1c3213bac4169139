/*
 * Two identical references, including two nulls, are equal; otherwise a's equals decides.
 */
package app.util2;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
