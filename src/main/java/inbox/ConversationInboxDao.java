/*
 * A single write that stores the chat's input state under the user's local id.
 */
package inbox;

import state.InputState;

/** Per-user state of the chat kept between sessions. */
public interface ConversationInboxDao {
    void saveInputState(long userLocalId, InputState inputState);
}
