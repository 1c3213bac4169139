/*
 * Network callback for an FAQ fetch that reports the outcome to one of two handlers and keeps
 * local storage in step with it. On success it finds the section title among faqData's sections,
 * posts a Faq to resultHandler, and then inserts or updates that FAQ in either the faq_suggestions
 * table or faqDao, depending on suggestion. On failure it always posts the status to errorHandler.
 * For the not-found and unavailable statuses it first deletes the stored FAQ by publishId, but
 * only when suggestion is false, and then drops the request cache entry.
 */
package app.support.bridge;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.Faq;
import com.helpshift.support.Section;
import com.helpshift.support.FaqData;
import com.helpshift.util.NetworkCallback;
import com.helpshift.util.PlatformHolder;
import com.helpshift.util.LogUtil;

import conversations.ConversationDB;
import db.DbUtils;
import errors.NetworkErrorCodes;
import model.FaqModel;
import network.RequestCache;
import platform.ConversationStore;
import storage.FaqDao;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqCallbacks implements NetworkCallback {
    public final FaqData faqData;
    public final Handler resultHandler;
    /**
     * True sends writes to the conversation database's faq_suggestions table. False sends them to
     * faqDao, and lets failures delete the stored FAQ.
     */
    public final boolean suggestion;
    public final Handler errorHandler;
    /**
     * Used only by onFailure, for the delete and the cache key; onSuccess keys its writes on the
     * model's own ids.
     */
    public final String publishId;

    public FaqCallbacks(FaqData faqData, Handler resultHandler, boolean suggestion, Handler errorHandler, String publishId) {
        this.faqData = faqData;
        this.resultHandler = resultHandler;
        this.suggestion = suggestion;
        this.errorHandler = errorHandler;
        this.publishId = publishId;
    }

    @Override
    public void onFailure(Object obj) {
        // The failure payload must be an Integer status; any other type throws ClassCastException
        // here.
        Integer status = (Integer) obj;
        Message message = errorHandler.obtainMessage();

        // The FAQ is gone: drop the stored copy and its cached request entry
        if (NetworkErrorCodes.CONTENT_NOT_FOUND.equals(status) || NetworkErrorCodes.CONTENT_UNAVAILABLE.equals(status)) {
            if (!suggestion) {
                FaqDao faqDao = faqData.faqDao;
                // This is the same monitor that onSuccess locks for its faqDao write, so a delete
                // and an upsert for this store never interleave.
                synchronized (faqDao) {
                    // A null or empty publishId skips the delete but still reaches the cache
                    // removal below.
                    if (!TextUtils.isEmpty(publishId)) {
                        try {
                            String[] args = {publishId};
                            faqDao.dbHelper.getWritableDatabase().delete("", "publish_id=?", args);
                        } catch (Exception e) {
                            // Database errors are logged and swallowed, so the error message is
                            // still sent.
                            LogUtil.error("HelpShiftDebug", "Error in removeFaq", e);
                        }
                    }
                }
            }

            // The key is publishId followed by a slash, for example abc gives abc/. A null
            // publishId gives null/.
            String url = new StringBuilder("").append(publishId).append("/").toString();
            RequestCache.Holder.INSTANCE.cache.remove(url);
        }

        // Every failure ends with exactly one message whose obj is a map holding the status under
        // the key status.
        HashMap map = new HashMap();
        map.put("status", status);
        message.obj = map;
        errorHandler.sendMessage(message);
    }

    @Override
    public void onSuccess(Object obj) {
        FaqModel faq = (FaqModel) obj;

        Message message = resultHandler.obtainMessage();
        String sectionTitle = "";
        String section= faq.sectionPublishId;
        ArrayList<Section> sections = faqData.getSections();

        // Scans all sections without breaking, so the last matching section's title wins. With no
        // match the title stays empty.
        for (int s = 0; s < sections.size(); s++) {
            Section item = sections.get(s);
            if (item.publishId.equals(section)) {
                sectionTitle = item.title;
            }
        }

        Faq item = new Faq(faq, sectionTitle);

        message.obj = item;
        // The result is posted before the database write below, so the receiver may handle it
        // before the FAQ is stored.
        resultHandler.sendMessage(message);


        if (suggestion) {
            ConversationStore store = PlatformHolder.platform.getConversationStore();
            ConversationDB database = store.database;
            // Locking the database object makes the exists check and the following insert or
            // update one step for code holding the same lock.
            synchronized (database) {
                ContentValues values = ConversationDB.faqToContentValues(item);
                // Suggestions are keyed by publish id and language, so one FAQ in two languages
                // gives two rows.
                String[] args = {item.publishId, item.language};
                try {
                    SQLiteDatabase writableDatabase = database.dbHelper.getWritableDatabase();
                    if (!database.exists(writableDatabase, "faq_suggestions", "publish_id = ? AND language = ?", args)) {
                        writableDatabase.insert("faq_suggestions", null, values);
                    } else {
                        writableDatabase.update("faq_suggestions", values, "publish_id = ? AND language = ?", args);
                    }
                } catch (Exception e) {
                    // A failed write is only logged; the result has already been delivered.
                    LogUtil.error("Helpshift_ConverDB", "Error in insertOrUpdateAdminFAQSuggestion", e);
                }
            }
        } else {
            FaqDao faqDao = faqData.faqDao;
            synchronized (faqDao) {
                ContentValues values = FaqDao.faqToContentValues(item);
                // This store is keyed by question id alone, so a second fetch of the same question
                // overwrites the first row.
                String[] args = {item.questionId};
                try {
                    SQLiteDatabase writableDatabase = faqDao.dbHelper.getWritableDatabase();
                    if (!DbUtils.exists(writableDatabase, "", "question_id=?", args)) {
                        writableDatabase.insert("", null, values);
                    } else {
                        writableDatabase.update("", values, "question_id=?", args);
                    }
                } catch (Exception e) {
                    LogUtil.error("HelpShiftDebug", "Error in addFaq", e);
                }
            }
        }
    }
}
