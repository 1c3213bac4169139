/*
 * Names three loading states: none, in progress and failed.
 */
package app.model;

public enum LoadState {
    NONE,
    LOADING,
    ERROR,
}
