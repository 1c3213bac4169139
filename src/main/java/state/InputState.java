/*
 * Two states for whether the reply field takes input.
 */
package state;

/** Whether the chat's reply field takes input; kept per user in the conversation inbox. */
public enum InputState {
    ENABLED, DISABLED
}
