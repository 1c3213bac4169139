/*
 * Looks up one user's redaction record by local id. The query holds the lock on the shared
 * UserDatabase, the same object Storage and the inbox DAO lock. It reads only the first matching
 * row, turning the stored integers back into enums by ordinal. Detail is the immutable result.
 */
package persistence;

import android.database.Cursor;

import redaction.RedactionState;
import redaction.RedactionType;
import userdb.UserDatabase;

/** Reads the users' rows of redaction_info_table (they are written by the redaction writer). */
public class RedactionDao {
    public final UserDatabase database;

    public RedactionDao(UserDatabase database) {
        this.database = database;
    }

    /** The user's redaction state and type, or null when the user has no row. */
    public Detail find(long userLocalId) {
        synchronized (database) {
            try (Cursor cursor = database.helper.getReadableDatabase().query("redaction_info_table",
                    new String[]{"redaction_state", "redaction_type"}, "user_local_id = ?",
                    new String[]{String.valueOf(userLocalId)}, null, null, null)) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Ordinals index values(), so a stored state or type outside the enum's range
                // throws instead of returning; with one constant in each enum, only 0 reads back.
                return new Detail(userLocalId, RedactionState.values()[cursor.getInt(0)],
                        RedactionType.values()[cursor.getInt(1)]);
            }
        }
    }

    public static class Detail {
        public final long userLocalId;
        public final RedactionState state;
        public final RedactionType type;

        public Detail(long userLocalId, RedactionState state, RedactionType type) {
            this.userLocalId = userLocalId;
            this.state = state;
            this.type = type;
        }
    }
}
