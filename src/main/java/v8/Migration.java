/*
 * migrate may throw any exception; UserDatabase wraps it in an IllegalStateException that names
 * the target version.
 */
package v8;

import android.database.sqlite.SQLiteDatabase;

/** One step of a database's schema, run once when the database reaches the step's version. */
public interface Migration {
    void migrate(SQLiteDatabase db) throws Exception;
}
