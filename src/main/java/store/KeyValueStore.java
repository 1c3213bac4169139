/*
 * Passes get and set straight to the Storage it was given, adding nothing; values go in as
 * Serializable and come back as Object for callers to cast.
 */
package store;

import java.io.Serializable;

import persistence.Storage;

/** The SDK's key/value store (route ETags, server time delta, idempotent entries), kept in storage. */
public class KeyValueStore {
    public final Storage storage;

    public KeyValueStore(Storage storage) {
        this.storage = storage;
    }

    public Object get(String key) {
        return storage.get(key);
    }

    public void set(String key, Serializable value) {
        storage.set(key, value);
    }
}
