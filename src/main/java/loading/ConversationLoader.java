/*
 * The base for loaders over a ConversationStore; postProcess orders a loaded list in place, and
 * subclasses trim the result.
 */
package loading;

import entity.ConversationUser;
import java.util.Collections;
import java.util.List;

/** Loads the user's conversations from the store, oldest first. */
public abstract class ConversationLoader {

    public final ConversationStore store;
    public final String queryOptions = "created_at";

    public ConversationLoader(ConversationStore store) {
        this.store = store;
    }

    public void postProcess(List<ConversationUser> list) {
        // Sorts by ascending conversationId; for example, ids 7, 3 and 5 become 3, 5 and 7.
        Collections.sort(list, (a, b) -> Long.compare(a.conversationId, b.conversationId));
    }
}
