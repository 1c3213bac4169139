/*
 * Gives the conversations code the user database's open helper and a row-exists check. It also
 * turns a FAQ into column values for the faq_suggestions table.
 */
package conversations;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.helpshift.support.Faq;
import db.DbUtils;
import storage.FaqDao;
import userdb.UserDatabase;

/** The conversations' side of the support database: the FAQs that agents suggested (faq_suggestions). */
public class ConversationDB {
    public final SQLiteOpenHelper dbHelper;

    public ConversationDB(UserDatabase database) {
        this.dbHelper = database.helper;
    }

    public boolean exists(SQLiteDatabase db, String table, String where, String[] args) {
        // Delegates to DbUtils.exists, which stops at the first matching row.
        return DbUtils.exists(db, table, where, args);
    }

    // the columns of faqs but the section, which faq_suggestions has not
    public static ContentValues faqToContentValues(Faq faq) {
        ContentValues values = FaqDao.faqToContentValues(faq);
        values.remove("section_id");
        return values;
    }
}
