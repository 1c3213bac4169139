/*
 * Writes and reads the faqs table through the helper taken from UserDatabase: replaceAll swaps the
 * whole table inside one transaction, and getFaqs reads it back in insertion order, joined to the
 * sections table for each FAQ's section title. faqToContentValues fixes the column names that both
 * sides share, so a column renamed there must also change in the query.
 */
package storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.helpshift.support.Faq;
import java.util.ArrayList;
import java.util.List;
import model.FaqModel;
import userdb.UserDatabase;

/** The FAQs kept in the table faqs of the support database. */
public class FaqDao {
    public final SQLiteOpenHelper dbHelper;

    public FaqDao(UserDatabase database) {
        this.dbHelper = database.helper;
    }

    /**
     * Maps one Faq to a row; the section_id column holds sectionPublishId, which getFaqs joins
     * against sections.publish_id.
     */
    public static ContentValues faqToContentValues(Faq faq) {
        ContentValues values = new ContentValues();
        values.put("question_id", faq.questionId);
        values.put("publish_id", faq.publishId);
        values.put("language", faq.language);
        values.put("section_id", faq.sectionPublishId);
        values.put("title", faq.title);
        values.put("body", faq.body);
        return values;
    }

    /** Replaces every stored FAQ with these. */
    public synchronized void replaceAll(List<Faq> faqs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete and the inserts share one transaction: an exception before
        // setTransactionSuccessful makes endTransaction roll back, so the old rows stay; an empty
        // list leaves the table empty.
        db.beginTransaction();
        try {
            db.delete("faqs", null, null);
            for (Faq faq : faqs) {
                db.insert("faqs", null, faqToContentValues(faq));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored FAQs, each with its section's title. */
    public synchronized ArrayList<Faq> getFaqs() {
        ArrayList<Faq> faqs = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT f.publish_id, f.question_id,"
                + " f.section_id, f.language, f.title, f.body, s.title FROM faqs f"
                + " LEFT JOIN sections s ON s.publish_id = f.section_id ORDER BY f.rowid", null)) {
            while (cursor.moveToNext()) {
                FaqModel model = new FaqModel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5));
                // The LEFT JOIN keeps a FAQ whose section is not stored, with s.title null, so it
                // gets an empty section title; two section rows with the same publish_id would
                // yield that FAQ twice.
                faqs.add(new Faq(model, cursor.isNull(6) ? "" : cursor.getString(6)));
            }
        }
        return faqs;
    }
}
