package app.bundle;

import android.os.Bundle;

/**
 * An interface for accessing fields in field-list bundles
 */
public interface BundleField<T> {

    /**
     * Return the value for this field from the given bundle.
     *
     * @param bundle The bundle holding the field to be read
     */
    T read(Bundle bundle);

    /**
     * Return the name of the field.
     */
    String getName();
}
