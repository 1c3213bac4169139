/*
 * Wraps the ConversationDB that the platform hands out through getConversationStore; the reference
 * is fixed once constructed.
 */
package platform;

import conversations.ConversationDB;

/** Where the platform keeps conversation data. */
public class ConversationStore {
    public final ConversationDB database;

    public ConversationStore(ConversationDB database) {
        this.database = database;
    }
}
