/*
 * A single callback for changes in the user setup's status.
 */
package app.conversation2;

import core.UserSetupState;

/** Told on the UI thread when the user setup's status changes. */
public interface SetupObserver {
    void onSetupStateChanged(UserSetupState.SetupStatus newState);
}
