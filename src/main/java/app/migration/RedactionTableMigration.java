/*
 * Creates the redaction info table, keyed by a user's local id, with integer columns for redaction
 * state and type, when the database is migrated.
 */
package app.migration;

import android.database.sqlite.SQLiteDatabase;

import v8.Migration;

import w8.Schema;

public class RedactionTableMigration implements Migration {
    public Schema schema;

    public RedactionTableMigration(Schema schema) {
        this.schema = schema;
    }

    @Override
    public void migrate(SQLiteDatabase db) throws Exception {
        db.execSQL("CREATE TABLE redaction_info_table ( user_local_id INTEGER PRIMARY KEY, redaction_state INTEGER , redaction_type INTEGER );");
    }
}
