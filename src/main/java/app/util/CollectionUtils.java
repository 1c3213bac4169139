/*
 * Treats a null collection the same as an empty one; isNullOrEmpty is just another name for
 * isEmpty.
 */
package app.util;

import java.util.Collection;

/** The one empty-check helper of the support SDK. */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }
}
