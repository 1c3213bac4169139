/*
 * Keeps Java-serialized values in key_value_store, one row per key. Both methods lock the shared
 * UserDatabase, so their reads and writes do not interleave with the other DAOs'. get returns null
 * both for a missing key and for any failure to read or deserialize, so callers cannot tell the
 * two apart. set deletes on null and otherwise serializes the value and replaces the row.
 */
package persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import android.content.ContentValues;
import android.database.Cursor;

import userdb.UserDatabase;

/** Serializable values by key in the table key_value_store; null removes the key. */
public class Storage {
    public final UserDatabase database;

    public Storage(UserDatabase database) {
        this.database = database;
    }

    public Object get(String key) {
        synchronized (database) {
            try (Cursor cursor = database.helper.getReadableDatabase().query("key_value_store",
                    new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Deserializes the whole blob; a class that changed since it was written, or a
                // corrupt blob, throws and lands in the catch below.
                return new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0))).readObject();
            } catch (Exception e) {
                com.helpshift.util.LogUtil.error("Helpshift_KeyValueDB", "Error in reading " + key, e);
                return null;
            }
        }
    }

    public void set(String key, Serializable value) {
        synchronized (database) {
            if (value == null) {
                database.helper.getWritableDatabase().delete("key_value_store", "key = ?", new String[]{key});
                return;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Closing the object stream flushes it, so toByteArray below sees the whole
                // object.
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(value);
                }
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", bytes.toByteArray());
                // SQLite's replace removes a row that clashes on a unique column before inserting;
                // a failed write is only logged and the caller is not told.
                database.helper.getWritableDatabase().replace("key_value_store", null, values);
            } catch (Exception e) {
                com.helpshift.util.LogUtil.error("Helpshift_KeyValueDB", "Error in writing " + key, e);
            }
        }
    }
}
