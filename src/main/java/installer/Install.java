/*
 * A holder that cannot be instantiated, for the empty Listener interface.
 */
package installer;

/** Install callbacks; AppHolderListener overrides none of them. */
public final class Install {
    private Install() {
    }

    public interface Listener {
    }
}
