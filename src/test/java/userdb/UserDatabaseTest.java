/*
 * Checks the user database upgrade. The test writes a version-1 file holding the schema's tables
 * and one section row, then opens AndroidPlatform, which is expected to raise the file to version
 * 2. Redaction info is then written twice for user 7 through PollHandler. The test expects a
 * single pending row for user 7, no row for user 8, and the old section row kept.
 */
package userdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.UserAccount;
import app.poll.PollHandler;
import domain.Domain;
import persistence.RedactionDao;
import platform.AndroidPlatform;
import redaction.RedactionState;
import redaction.RedactionType;
import w8.Schema;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
    @Test
    public void upgradeFromVersionOneAddsTheRedactionTableThatTheWriterFillsOncePerUser() {
        Context context = RuntimeEnvironment.getApplication();
        Schema schema = UserDatabase.SCHEMA;
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(schema.name), null);
        for (String table : schema.tables) {
            old.execSQL(table);
        }
        old.execSQL("INSERT INTO sections VALUES ('s1', 'Billing')");
        // Marking the file as version 1 makes the platform's helper take its upgrade path when it
        // opens the database.
        old.setVersion(1);
        old.close();

        AndroidPlatform platform = new AndroidPlatform(context, "no-backend");
        SQLiteDatabase db = platform.database.helper.getWritableDatabase();
        assertEquals(2, db.getVersion());
        PollHandler redactionWriter = new PollHandler(platform, (Domain) null);
        redactionWriter.saveRedactionInfo(new UserAccount(7), RedactionType.FULL);
        // The second save for the same user must not add a row, so the table count stays 1.
        redactionWriter.saveRedactionInfo(new UserAccount(7), RedactionType.FULL);

        RedactionDao dao = platform.getRedactionDao();
        assertEquals(RedactionState.PENDING, dao.find(7L).state);
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "redaction_info_table"));
        assertNull(dao.find(8L));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "sections", "publish_id = ?", new String[]{"s1"}));
    }
}
