/*
 * Holds the row's load state, NONE until setState replaces it.
 */
package ui;

import app.model.LoadState;

/** The "loading older messages" row. */
public class LoadMoreIndicator {

    public LoadState state = LoadState.NONE;

    public void setState(LoadState state) {
        this.state = state;
    }
}
