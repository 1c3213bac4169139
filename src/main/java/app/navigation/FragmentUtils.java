/*
 * Swaps the fragment shown in a container in a single transaction.
 */
package app.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class FragmentUtils {
    private FragmentUtils() {
    }

    /** Shows fragment in the container, under tag, kept on the back stack when addToBackStack. */
    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag,
            boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            // The tag also names the back stack entry, so popBackStack with that name can return
            // to it.
            transaction.addToBackStack(tag);
        }
        // commit schedules the change rather than running it at once, and throws
        // IllegalStateException once the host has saved its state.
        transaction.commit();
    }
}
