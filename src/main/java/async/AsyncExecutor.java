/*
 * Holds only the LoadState, NONE unless reassigned, that handed-out conversations start in.
 */
package async;

import app.model.LoadState;

/** Loads conversations; a conversation it hands out starts in defaultState. */
public class AsyncExecutor {

    public LoadState defaultState = LoadState.NONE;
}
