/*
 * Fixes the field value to a collection of T and passes every constructor argument unchanged to
 * the multi-name AbstractBundleField constructor.
 */
package app.bundle;

import java.util.Collection;

/**
 * A {@link BundleField} whose value is a collection.
 */
public abstract class CollectionBundleField<T> extends AbstractBundleField<Collection<T>> {

    public CollectionBundleField(String name,
                                 Collection<String> fieldNames,
                                 Collection<String> dependencies,
                                 int endOffset) {
        super(name, fieldNames, dependencies, endOffset);
    }
}
