/*
 * Drives the support SDK's FAQ list, search, single-FAQ view, search index and new-conversation
 * form under Robolectric. Each test asks the engine bridge for a screen, then acts on the
 * SupportActivity that the bridge asked to start. The helpers search the decor view tree for a
 * shown TextView with exactly the given text, and wait through Shell.await until it appears. After
 * each click they idle the main looper, so the click's posted work runs before the next check.
 * Results are checked on screen, in what the engine received, and in the JSON the fake backend
 * recorded.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.helpshift.support.Support;
import com.sellerex.titan.host.Device;
import com.sellerex.titan.host.Engine;
import com.sellerex.titan.host.SupportBackend;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The support SDK's FAQ screens and new-conversation form, opened by the engine's bridge tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportFaqFormTest {

    @Before
    public void setUp() throws Exception {
        SupportBackend.start();
        Shell.start(false);
        Engine.installSupport();
    }

    // the activity that the bridge task started
    private static Activity opened() {
        // Under Robolectric a started activity is only recorded, so the intent is taken from the
        // application's queue and the activity is built from it. setup() runs create, start and
        // resume, so its views exist before the tests search them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(com.helpshift.support.SupportActivity.class, intent).setup().get();
    }

    /**
     * Searches depth first and returns the first TextView whose whole text equals text and that is
     * shown. A hidden view with the same text, or a partial match, is passed over, and null means
     * none was found.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // The instanceof test in the loop condition makes a leaf view run no iterations, so only
        // ViewGroups are descended.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        // The lookup is repeated after the wait, so callers get a boolean to assert on.
        Shell.await(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static void tap(Activity activity, String text) {
        // The assertion message is the text itself, so a failing tap names the label it could not
        // find.
        assertTrue(text, shows(activity, text));
        find(activity.getWindow().getDecorView(), text).performClick();
        // Idling runs the tasks the click posted to the main looper, such as fragment changes,
        // before the caller checks the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void faqListOpensASectionAndAQuestionWhoseLinkReachesTheListener() {
        // The links task goes first. The test then expects a link followed from the question's
        // page to reach the engine as a linkOpened line carrying the URL.
        Engine.support("links", null);
        Engine.support("faqs", null);
        Activity faqs = opened();
        tap(faqs, "Getting started");
        tap(faqs, "How do I add a friend?");
        // Device.link makes the web view that last got a client follow the URL. It returns false
        // if the app's client refuses the URL.
        Device.link("https://titan.example/codes");
        assertTrue(Engine.received().contains("linkOpened https://titan.example/codes"));
    }

    @Test
    public void searchFromTheBridgeAndTheScreenFindsAQuestionsWordAndNothingForOthers() {
        // The bridge task carries the query, so the screen opens with results for it. A word found
        // in no question should then give the empty-result text.
        Engine.support("search", "refund");
        Activity search = opened();
        assertTrue(shows(search, "How do I get a refund?"));
        type(search, com.helpshift.R.id.hs__search_query, "zebra");
        tap(search, "Search");
        assertTrue(shows(search, "No FAQs found"));
    }

    @Test
    public void anFaqTheBackendDoesNotHaveShowsAsUnavailable() {
        // The backend holds no FAQ with this id.
        Engine.support("showFaq", "99");
        assertTrue(shows(opened(), "This question is no longer available"));
    }

    @Test
    public void clearedIndexIsBuiltAgainFromTheFetchedFaqs() {
        // The index is built first, so clearIndex has something to remove. The wait then lasts
        // until the index file exists again.
        Support.platform.faqData.searchIndex.build();
        Engine.support("clearIndex", null);
        Shell.await(() -> Support.platform.faqData.searchIndex.file.exists());
        // The first keyword hit for the word is expected to be the FAQ whose publish id is 22.
        assertEquals("22", Support.platform.faqData.searchIndex.search("refund", com.helpshift.support.FaqSearchIndex.SearchMode.KEYWORD_SEARCH, null).get(0).publishId);
    }

    private Activity openForm() {
        Engine.support("form");
        Activity form = opened();
        // The screen counts as open once its submit button's label shows.
        assertTrue(shows(form, "Start conversation"));
        return form;
    }

    @Test
    public void formShowsErrorsThenMatchingFaqsThenFilesTheConversationWithItsMetadata() throws Exception {
        Activity form = openForm();
        // The form is empty here, so the required-field error is expected. A two-letter title then
        // gives the too-short error, and an email with no domain gives the invalid-address error.
        tap(form, "Start conversation");
        assertTrue(shows(form, "Please fill this in"));
        type(form, com.helpshift.R.id.hs__conversationDetail, "Hi");
        type(form, com.helpshift.R.id.hs__description, "My gems are gone");
        type(form, com.helpshift.R.id.hs__email, "player@");
        tap(form, "Start conversation");
        assertTrue(shows(form, "Please describe your problem in a few more words"));
        assertTrue(shows(form, "Please enter a valid email address"));
        type(form, com.helpshift.R.id.hs__conversationDetail, "Refund gems");
        type(form, com.helpshift.R.id.hs__email, "player@example.com");
        tap(form, "Start conversation");
        // With valid fields, the first submit lists matching FAQs instead of filing. The refund
        // question matches the title's words.
        assertTrue(shows(form, "How do I get a refund?"));
        // Going back from the suggestions returns to the filled form, and the second submit files
        // the conversation.
        form.onBackPressed();
        tap(form, "Start conversation");
        assertTrue(shows(form, "Conversation"));
        // The backend's first conversation holds the form's title, and its meta JSON carries a
        // server field, expected here as eu.
        JSONObject filed = new JSONObject(SupportBackend.conversation(1));
        assertEquals("Refund gems", filed.getString("title"));
        assertEquals("eu", new JSONObject(filed.getString("meta")).getString("server"));
    }

    @Test
    public void attachedScreenshotShowsItsNameAndSizeAndIsSent() throws Exception {
        Activity form = openForm();
        // The Attach tap starts a picker for result, which Device.pickScreenshot answers with a
        // PNG it wrote to the cache directory.
        tap(form, "Attach");
        Device.pickScreenshot(form);
        assertTrue(shows(form, "screenshot.png"));
        TextView size = form.findViewById(com.helpshift.R.id.attachment_file_size);
        // Only the unit suffix is checked, since the byte count depends on the rendered screen.
        assertTrue(size.getText().toString().endsWith("B"));
        type(form, com.helpshift.R.id.hs__conversationDetail, "Lost gems");
        type(form, com.helpshift.R.id.hs__description, "They are gone");
        type(form, com.helpshift.R.id.hs__email, "player@example.com");
        tap(form, "Start conversation");
        Shell.await(() -> Support.conversationManager.getOpenConversation() != null);
        // The second message the backend holds for conversation 1 is expected to carry the
        // attachment's file name.
        JSONObject sent = new JSONObject(SupportBackend.conversation(1)).getJSONArray("messages").getJSONObject(1);
        assertEquals("screenshot.png", sent.getJSONObject("attachment").getString("fileName"));
    }
}
