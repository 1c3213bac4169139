package userdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import persistence.RedactionDao;
import redaction.RedactionState;
import w8.Schema;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
    @Test
    public void upgradeFromVersionOneAddsTheRedactionTableAndKeepsTheData() {
        Context context = RuntimeEnvironment.getApplication();
        Schema schema = UserDatabase.SCHEMA;
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(schema.name), null);
        for (String table : schema.tables) {
            old.execSQL(table);
        }
        old.execSQL("INSERT INTO sections VALUES ('s1', 'Billing')");
        old.setVersion(1);
        old.close();

        UserDatabase database = new UserDatabase(context, schema);
        SQLiteDatabase db = database.helper.getWritableDatabase();
        assertEquals(2, db.getVersion());
        ContentValues values = new ContentValues();
        values.put("user_local_id", 7L);
        values.put("redaction_state", RedactionState.PENDING.ordinal());
        values.put("redaction_type", 0);
        db.insertOrThrow("redaction_info_table", null, values);

        RedactionDao dao = new RedactionDao(database);
        assertEquals(RedactionState.PENDING, dao.find(7L).state);
        assertNull(dao.find(8L));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "sections", "publish_id = ?", new String[]{"s1"}));
    }
}
