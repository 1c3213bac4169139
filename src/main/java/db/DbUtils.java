/*
 * Answers whether any row matches, using a one-row query.
 */
package db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {
    /** Whether the table has a row that matches where (with ? for each of args). */
    public static boolean exists(SQLiteDatabase db, String table, String where, String[] args) {
        try (Cursor cursor = db.query(table, null, where, args, null, null, null, "1")) {
            // The limit "1" keeps the query to one row, and the try block closes the cursor.
            return cursor.moveToFirst();
        }
    }
}
