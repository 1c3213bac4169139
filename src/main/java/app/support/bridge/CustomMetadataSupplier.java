/*
 * Supplies custom metadata nested inside a larger map given at construction.
 */
package app.support.bridge;

import java.util.HashMap;
import java.util.Map;

public final class CustomMetadataSupplier implements MetadataSupplier {
    public final HashMap metadata;

    public CustomMetadataSupplier(HashMap metadata2) {
        this.metadata = metadata2;
    }

    @Override
    public Map call() {
        // Returns the hs-custom-metadata entry only when it is a HashMap; a missing key or another
        // type gives null.
        return metadata.get("hs-custom-metadata") instanceof HashMap ? (HashMap) metadata.get("hs-custom-metadata") : null;
    }
}
