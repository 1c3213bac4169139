/*
 * Deprecated contract for a callback that returns a metadata map of serializable values.
 */
package app.support.bridge;

import java.io.Serializable;
import java.util.Map;

@Deprecated
public interface MetadataSupplier {
    Map<String, Serializable> call();
}
