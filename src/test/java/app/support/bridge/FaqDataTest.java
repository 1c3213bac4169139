/*
 * Checks the FAQ store that the Android platform object builds against a test support backend. The
 * store fetches sections and FAQs into the database, ranks keyword searches, rebuilds a damaged
 * search index file and answers single-FAQ requests through handlers. Each test starts a fresh
 * backend and builds a new platform object for that backend's domain. As a result, the FaqData
 * under test never carries state from another test.
 */
package app.support.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.helpshift.support.Faq;
import com.helpshift.support.FaqData;
import com.helpshift.support.FaqSearchIndex;
import com.sellerex.titan.host.SupportBackend;
import db.DbUtils;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.AndroidPlatform;

@RunWith(RobolectricTestRunner.class)
public class FaqDataTest {
    private SupportBackend backend;
    private FaqData faqs;

    @Before
    public void setUp() throws Exception {
        backend = SupportBackend.start();
        // The platform object gets the Robolectric application and the backend's domain, and only
        // its faqData field is kept.
        faqs = new AndroidPlatform(RuntimeEnvironment.getApplication(), backend.domain()).faqData;
    }

    /**
     * Maps the hits to publish ids in the order the index returns them, so the assertions check
     * ranking and not only membership.
     */
    private List<String> search(String query) {
        List<String> ids = new ArrayList<>();
        for (Faq faq : faqs.searchIndex.search(query, FaqSearchIndex.SearchMode.KEYWORD_SEARCH, null)) {
            ids.add(faq.publishId);
        }
        return ids;
    }

    @Test
    public void fetchedFaqsAreStoredAndSearchedTitleWordsFirst() {
        // The store and index hold nothing until refresh runs, so it comes before every read.
        faqs.refresh();
        assertEquals("Purchases", faqs.getSections().get(1).title);
        assertEquals(4, faqs.faqDao.getFaqs().size());
        // "account" is in 11's title and body, "open" in the bodies of 11 and 12, "how" in three titles
        assertEquals(List.of("11", "12", "22"), search("how to open my account").subList(0, 3));
        // A word that is in no title or body gives an empty list, not a failure.
        assertEquals(List.of(), search("zebra"));
    }

    @Test
    public void damagedIndexFileIsRebuiltWhenLoaded() throws Exception {
        // Overwrites the index file with bytes that cannot load as an index before anything loads
        // it.
        try (FileOutputStream out = new FileOutputStream(faqs.searchIndex.file)) {
            out.write("not an index".getBytes());
        }
        // The task runs on the test thread, so the rebuild has finished before the search below.
        new IndexLoadTask(faqs).run();
        assertEquals(List.of("22"), search("refund"));
        faqs.searchIndex.load(); // the file that the rebuild wrote loads
    }

    @Test
    public void singleFaqComesWithItsSectionAndAnUnknownOneReportsNotFound() {
        faqs.refresh();
        List<Object> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                answers.add(message.obj);
            }
        };
        // One handler serves as both targets, and answers keep posting order: index 0 is for "21"
        // and index 1 for "99". Only the first request passes true, and it is the one the database
        // check below looks for.
        faqs.fetchFaq("21", handler, handler, true);
        faqs.fetchFaq("99", handler, handler, false);
        // Both answers are posted to the main looper, and idling it delivers them before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchases", ((Faq) answers.get(0)).sectionTitle);
        assertEquals(Map.of("status", 404), answers.get(1));
        // an agent's suggestion is kept in faq_suggestions
        assertTrue(DbUtils.exists(faqs.platform.database.helper.getReadableDatabase(), "faq_suggestions",
                "publish_id = ?", new String[]{"21"}));
    }
}
