/*
 * Keeps the inherited sort unchanged, so every conversation stays, oldest first.
 */
package loading;

/** All conversations. */
public class HistoryLoader extends ConversationLoader {

    public HistoryLoader(ConversationStore store) {
        super(store);
    }
}
