/*
 * Base class for fields read from a Bundle: it keeps the field's name and the set of bundle keys
 * it covers, and read returns null unless the named key holds a non-null value, leaving the actual
 * conversion to each subclass's parseValue.
 */
package app.bundle;

import android.os.Bundle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 通用Filed类
 */
public abstract class AbstractBundleField<T> implements BundleField<T> {
    /**
     * The name of this field.
     */
    public final String fieldName;

    /**
     * The names of all bundle fields represented by this field.
     */
    public final Set<String> fieldNames;

    /**
     * The covered key set is just fieldName, as an immutable singleton.
     */
    public AbstractBundleField(String fieldName, int endOffset) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(fieldName, "fieldName");
        this.fieldName = fieldName;
        this.fieldNames = Collections.singleton(fieldName);
        Collections.emptySet();
    }

    public AbstractBundleField(String fieldName, Collection<String> fieldNames,
                               Collection<String> dependencies, int endOffset) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(fieldName, "fieldName");
        this.fieldName = fieldName;
        // Copied into a HashSet, so duplicate names collapse, then wrapped read-only.
        this.fieldNames = Collections.unmodifiableSet(new HashSet<>(fieldNames));
        Collections.unmodifiableSet(new HashSet<>(dependencies));
    }

    @Override
    public final String getName() {
        return fieldName;
    }

    @Override
    public final T read(Bundle bundle) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(bundle, "bundle");
        // A missing key and a key mapped to null both give null, so parseValue only sees bundles
        // that hold a value.
        if (bundle.get(fieldName) != null) {
            return parseValue(bundle);
        }
        return null;
    }

    @Override
    public String toString() {
        return fieldName;
    }

    /**
     * Parse the value from the bundle.
     */
    public abstract T parseValue(Bundle bundle);
}
