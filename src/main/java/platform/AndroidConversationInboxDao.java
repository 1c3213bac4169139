/*
 * Writes a user's conversation input state, as its enum name, into conversation_inbox. The values
 * are built outside the lock, and only the replace runs under the shared UserDatabase lock.
 * replace is SQLite's insert-or-replace, so the write overwrites whatever row clashes with it on a
 * unique column.
 */
package platform;

import android.content.ContentValues;

import inbox.ConversationInboxDao;
import state.InputState;
import userdb.UserDatabase;

/** The conversation inbox in the table conversation_inbox, one row per user. */
public class AndroidConversationInboxDao implements ConversationInboxDao {
    public final UserDatabase database;

    public AndroidConversationInboxDao(UserDatabase database) {
        this.database = database;
    }

    @Override
    public void saveInputState(long userLocalId, InputState inputState) {
        ContentValues values = new ContentValues();
        values.put("user_local_id", userLocalId);
        values.put("input_state", inputState.name());
        synchronized (database) {
            database.helper.getWritableDatabase().replace("conversation_inbox", null, values);
        }
    }
}
