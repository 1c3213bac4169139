/*
 * Keeps the sections table in step with a list: replaceAll empties and refills it in one
 * transaction, and both readers go through query, which returns rows in rowid order, so in the
 * order last written. The title read here is the one FaqDao's join uses as each FAQ's section
 * title.
 */
package storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.helpshift.support.Section;
import java.util.ArrayList;
import java.util.List;
import userdb.UserDatabase;

/** The FAQ sections kept in the table sections of the support database. */
public class SectionDao {
    public final SQLiteOpenHelper dbHelper;

    public SectionDao(UserDatabase database) {
        this.dbHelper = database.helper;
    }

    /** Replaces every stored section with these. */
    public synchronized void replaceAll(List<Section> sections) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Rolls back to the old rows if anything throws before setTransactionSuccessful.
        db.beginTransaction();
        try {
            db.delete("sections", null, null);
            for (Section section : sections) {
                ContentValues values = new ContentValues();
                values.put("publish_id", section.publishId);
                values.put("title", section.title);
                db.insert("sections", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ArrayList<Section> getSections() {
        return query(null, null);
    }

    /** The section with this publish id, or null. */
    public synchronized Section getSection(String publishId) {
        ArrayList<Section> sections = query("publish_id = ?", new String[]{publishId});
        // With several rows under one publish id, the first by rowid is returned; no row gives
        // null.
        return sections.isEmpty() ? null : sections.get(0);
    }

    /**
     * Not synchronized itself: every caller is, so reads hold the DAO's lock.
     */
    private ArrayList<Section> query(String where, String[] args) {
        ArrayList<Section> sections = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().query("sections", new String[]{"publish_id", "title"},
                where, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                sections.add(new Section(cursor.getString(0), cursor.getString(1)));
            }
        }
        return sections;
    }
}
