/*
 * Opens the support database through an SQLiteOpenHelper built from a Schema. When the database
 * file is new, onCreate runs the schema's table statements and then replays every migration from
 * version 1. When the file is at an older version, onUpgrade runs only the migrations above that
 * version. Each migration is found by the version it starts from, so the array needs one entry per
 * step up to schema.version. A failing migration is wrapped in an IllegalStateException that names
 * the target version, and it propagates out of the helper's open.
 */
package userdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.migration.RedactionTableMigration;
import v8.Migration;
import w8.Schema;

/**
 * The support SDK's database: key/value store, conversation inbox, conversations and their messages, FAQs and sections, FAQ
 * suggestions, and from version 2 on the users' redaction info. Version 1's tables are created
 * first, then every migration up to the current version runs in order, also on upgrade.
 */
public class UserDatabase {
    /**
     * Version 2 means a single step: onCreate builds these seven version-1 tables, then
     * migrations[0] takes the database to version 2.
     */
    public static final Schema SCHEMA = new Schema("__hs_support_db", 2,
            "CREATE TABLE key_value_store ( key TEXT PRIMARY KEY, value BLOB );",
            "CREATE TABLE conversation_inbox ( user_local_id INTEGER PRIMARY KEY, input_state TEXT );",
            "CREATE TABLE faqs ( question_id TEXT PRIMARY KEY, publish_id TEXT, language TEXT,"
                    + " section_id TEXT, title TEXT, body TEXT );",
            "CREATE TABLE sections ( publish_id TEXT PRIMARY KEY, title TEXT );",
            "CREATE TABLE conversations ( local_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id TEXT, issue_id TEXT,"
                    + " request_id TEXT, data TEXT );",
            "CREATE TABLE messages ( local_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_local_id INTEGER,"
                    + " server_id TEXT, from_agent INTEGER, read INTEGER DEFAULT 0, data TEXT );",
            "CREATE TABLE faq_suggestions ( publish_id TEXT, language TEXT, question_id TEXT, title TEXT,"
                    + " body TEXT, PRIMARY KEY (publish_id, language) );");

    /**
     * Constructing the helper opens nothing; the file is created or upgraded on the helper's first
     * getReadableDatabase or getWritableDatabase call.
     */
    public final SQLiteOpenHelper helper;

    public UserDatabase(Context context, Schema schema) {
        // migrations[i] takes the database from version i + 1 to version i + 2
        Migration[] migrations = {new RedactionTableMigration(schema)};
        // Because the helper's version is schema.version, Android calls onCreate for a missing
        // file and onUpgrade when the stored version is lower.
        helper = new SQLiteOpenHelper(context, schema.name, null, schema.version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : schema.tables) {
                    db.execSQL(table);
                }
                // Starts at 1 because the table statements describe version 1; with version 2 the
                // loop below runs once and applies migrations[0].
                onUpgrade(db, 1, schema.version);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Example: an upgrade from 1 to 2 runs only version = 1, which is migrations[0]; a
                // jump across several versions runs each step in order.
                for (int version = oldVersion; version < newVersion; version++) {
                    try {
                        // schema.version must not exceed migrations.length + 1, or this index runs
                        // past the array.
                        migrations[version - 1].migrate(db);
                    } catch (Exception e) {
                        // version + 1 is the version that the failed step was reaching.
                        throw new IllegalStateException("migration to version " + (version + 1) + " failed", e);
                    }
                }
            }
        };
    }
}
