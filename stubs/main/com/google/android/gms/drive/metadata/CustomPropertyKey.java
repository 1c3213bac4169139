// Stand-in: play-services-drive's CustomPropertyKey (no version of play-services-drive is served).
// Only what app.bundle.PropertyKeyCreator calls: the constructor, keeping what it is given.
package com.google.android.gms.drive.metadata;

public class CustomPropertyKey {
    public final String key;
    public final int visibility;

    /**
     * Unlike the library, accepts any key or visibility.
     */
    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }
}
