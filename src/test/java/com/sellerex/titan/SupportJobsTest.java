/*
 * Tests the support SDK's conversation jobs end to end under Robolectric: setup, filing, sending,
 * retries, polling and pushes, resolution, CSAT, redaction, and the unread count. setUp starts the
 * fake backend, starts the shell and keeps the game app it returns, then installs the SDK, in that
 * order. open() asks the engine for the conversation screen, builds SupportActivity from the
 * intent the game started, and waits until something shows. Waiting is done through await, which
 * moves both the UI clock and real time. State is read from three places: the screen's texts, the
 * SDK's active conversation and its stored items, and the backend's JSON for conversation 1.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import app.model.ChatItem;
import app.model.MessageWithStatus;
import app.model.MessageStatus;
import com.helpshift.R;
import com.helpshift.support.SupportActivity;
import com.helpshift.support.Support;
import com.sellerex.id.SupercellId;
import com.sellerex.titan.host.Engine;
import com.sellerex.titan.host.SupportBackend;
import conversation.Conversation;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The support SDK's jobs, as the game installs it and opens it through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    /**
     * This is the app returned by Shell.start. It is the source of started intents and system
     * services.
     */
    private GameApp game;
    private Activity support;
    /**
     * The controller is kept so close() can take the activity down to destroyed. Every test builds
     * a new one through open().
     */
    private ActivityController<SupportActivity> window;

    @Before
    public void setUp() throws Exception {
        SupportBackend.start();
        game = Shell.start(true);
        Engine.installSupport();
    }

    /** Lets the UI thread's clock and the SDK's threads run until done holds (10 s of UI clock at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper's clock by 100 ms, so 100 rounds give the 10 s limit.
        // The 20 ms real sleep gives the SDK's worker threads wall time, which idleFor alone does
        // not advance. The loop stops as soon as done holds, and the final assertion fails the
        // test if it never did.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void open() throws InterruptedException {
        Engine.support("conversation");
        Intent started = shadowOf(game).getNextStartedActivity();
        window = Robolectric.buildActivity(SupportActivity.class, started).setup();
        support = window.get();
        // Any of three outcomes ends the wait: the message composer, the retry button of a failed
        // setup, or any text in the flow container, such as a closed-conversation notice.
        await(() -> shows(R.id.hs__messageText) || shows(R.id.retry_button) || !texts().isEmpty());
    }

    private void close() {
        // The lifecycle is driven down to destroy, so the next open() builds a new activity.
        window.pause().stop().destroy();
    }

    private boolean shows(int id) {
        View view = support.findViewById(id);
        // findViewById gives the first view with the id. A view that is missing or hidden counts
        // as not shown.
        return view != null && view.isShown();
    }

    // taps the first view with this id that shows
    private static boolean tapShown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            // The result is performClick's, so a shown match with no click listener returns false.
            // The parent's loop then goes on to later siblings.
            return view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapShown(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Texts are gathered in tree order, which the history test relies on to compare the order
        // of messages.
        collect(support.findViewById(R.id.flow_fragment_container), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only TextViews are checked for isShown. Children of a hidden group also report not
        // shown, so their text is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void awaitText(String text) throws InterruptedException {
        await(() -> texts().contains(text));
    }

    private void send(String text) {
        ((TextView) support.findViewById(R.id.hs__messageText)).setText(text);
        support.findViewById(R.id.hs__sendMessageBtn).performClick();
    }

    private static Conversation active() {
        return Support.conversationManager.getActiveConversation();
    }

    private static List<MessageWithStatus> stored() {
        List<MessageWithStatus> messages = new ArrayList<>();
        for (ChatItem item : active().items) {
            // Every item is cast, so an item of another kind would throw ClassCastException.
            messages.add((MessageWithStatus) item);
        }
        return messages;
    }

    // the first message filed, and the poll has made it an issue
    private void startIssue() throws InterruptedException {
        open();
        send("My order 1234 never arrived");
        await(() -> "issue".equals(active().issueType));
    }

    // the agent asks whether the issue is resolved
    private void askResolution() throws Exception {
        startIssue();
        // The backend marks conversation 1 resolved, and the next poll is expected to bring the
        // question.
        SupportBackend.resolve(1);
        awaitText("Did we answer all your questions?");
    }

    @Test
    public void installOpensTheChatAfterSetupRetriesAndRefusesAUser() throws Exception {
        // While the backend is down, setup should end on the retry button with the setup presenter
        // no longer in progress. Bringing the backend back and pressing retry should then reach
        // the composer.
        SupportBackend.down(true);
        open();
        assertTrue(shows(R.id.retry_button));
        assertFalse(((app.conversation2.ConvSetupPresenter) Support.userSetup.observer).inProgress.value);
        SupportBackend.down(false);
        support.findViewById(R.id.retry_button).performClick();
        await(() -> shows(R.id.hs__messageText));

        // supportLogin is expected to accept the refused user. The refusal only shows when the
        // chat opens, as the verification failure text.
        SupportBackend.refuse("mallory");
        assertTrue(Engine.supportLogin("mallory", "m@example.com"));
        open();
        awaitText("Your account could not be verified");
    }

    @Test
    public void firstMessageIsCheckedThenFiledAsPreIssueThenIssue() throws Exception {
        open();
        // A two-letter message fails the length check on the device, so nothing is stored.
        send("Hi");
        assertTrue(texts().contains("Please describe your problem in a few more words"));
        assertTrue(stored().isEmpty());

        send("My order 1234 never arrived");
        // A valid first message first gets a pre-issue id, and a later poll turns it into an issue
        // with id 1.
        await(() -> active().preIssueId != null);
        await(() -> "issue".equals(active().issueType));
        assertEquals("1", active().issueId);
    }

    @Test
    public void twoMessagesAreSentAndTheBackendHoldsBoth() throws Exception {
        startIssue();
        send("It was a blue bike");
        // Both the count and the new message's SENT status are awaited, since the item is stored
        // before the backend accepts it.
        await(() -> stored().size() == 2 && stored().get(1).status == MessageStatus.SENT);
        send("Please help");
        await(() -> stored().size() == 3 && stored().get(2).status == MessageStatus.SENT);
        assertEquals(3, new JSONObject(SupportBackend.conversation(1)).getJSONArray("messages").length());
        // Three messages are held by the backend, and the third one's server id is the one the
        // backend assigned.
        assertEquals("1-3", stored().get(2).serverId);
    }

    @Test
    public void anAddressInTheUsersBubbleIsALinkInTheBubblesTextColour() throws Exception {
        startIssue();
        send("Write to ivan@example.com");
        ViewGroup list = support.findViewById(R.id.hs__messagesList);
        // The supplier reads the list's last child anew each time, because the list may rebind its
        // rows while the test waits.
        Supplier<TextView> bubble = () -> list.getChildAt(list.getChildCount() - 1).findViewById(R.id.user_message_text);
        await(() -> bubble.get().getText() instanceof Spanned
                && ((Spanned) bubble.get().getText()).getSpans(0, bubble.get().length(), URLSpan.class).length == 1);
        // The single URLSpan for the address must be drawn in the bubble's own text colour, not a
        // separate link colour.
        assertEquals(bubble.get().getCurrentTextColor(), bubble.get().getLinkTextColors().getDefaultColor());
    }

    @Test
    public void aMessageSentWhileTheBackendIsDownIsRetried() throws Exception {
        startIssue();
        SupportBackend.down(true);
        send("Are you there");
        awaitText("Not sent. Tap to retry.");
        SupportBackend.down(false);
        tapShown(support.findViewById(R.id.flow_fragment_container), R.id.user_message_retry_button);
        // Index 1 is this message, since index 0 is the first message sent by startIssue.
        await(() -> stored().get(1).status == MessageStatus.SENT);
        awaitText("Are you there");
    }

    @Test
    public void historyShowsFromTheDatabaseAfterARestart() throws Exception {
        startIssue();
        send("It was a blue bike");
        await(() -> stored().size() == 2 && stored().get(1).status == MessageStatus.SENT);
        close();

        // After closing, the SDK is installed again, so the second open reads its history from the
        // database.
        Engine.installSupport();
        open();
        await(() -> texts().indexOf("It was a blue bike") > texts().indexOf("My order 1234 never arrived"));
        // The first text is expected to be a date header: a weekday name, a comma, a month word,
        // two digits, a comma and a four-digit year.
        assertTrue(texts().get(0).matches("\\w+day, \\w+ \\d\\d, \\d{4}"));
    }

    @Test
    public void anAgentReplyShowsAfterThePollAndAPushIsHandled() throws Exception {
        startIssue();
        // The first reply arrives through the poll. The second is announced by a push for
        // conversation 1.
        SupportBackend.agentReply(1, "Hello, we are looking into it");
        awaitText("Hello, we are looking into it");
        SupportBackend.agentReply(1, "Found it");
        SupportBackend.push(1);
        awaitText("Found it");
    }

    @Test
    public void resolutionAnsweredNoReopensAndARejectedOneStartsAnew() throws Exception {
        askResolution();
        // Answering No should reopen the composer and remove the question.
        support.findViewById(R.id.hs__resolution_no).performClick();
        await(() -> shows(R.id.hs__messageText) && !shows(R.id.hs__resolution_question));

        SupportBackend.reject(1);
        awaitText("This conversation was closed by the agent");
        // The new-conversation button should start a chat with no issue id.
        support.findViewById(R.id.hs__new_conversation_button).performClick();
        await(() -> shows(R.id.hs__messageText) && active().issueId == null);
    }

    @Test
    public void csatRatingWithACommentReachesTheBackendAndShowsAsAnswer() throws Exception {
        askResolution();
        support.findViewById(R.id.hs__resolution_yes).performClick();
        await(() -> shows(R.id.hs__csat_view));
        ((RadioButton) ((ViewGroup) support.findViewById(R.id.hs__csat_rating)).getChildAt(3)).setChecked(true);
        ((TextView) support.findViewById(R.id.hs__csat_feedback)).setText("Quick and kind");
        // Idling lets the rating and feedback changes be handled before submit is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        support.findViewById(R.id.hs__csat_submit).performClick();
        await(() -> !shows(R.id.hs__csat_view));
        awaitText("Quick and kind");
        JSONObject held = new JSONObject(SupportBackend.conversation(1));
        assertEquals(4, held.getInt("csatRating"));
        assertEquals("Quick and kind", held.getString("csatFeedback"));
        // the chat's analytics event came with a request
        assertTrue(SupportBackend.events().contains("CSAT_REQUESTED"));
    }

    @Test
    public void aRedactedConversationShowsRedactedAndIsRecorded() throws Exception {
        startIssue();
        SupportBackend.agentReply(1, "We removed your data");
        SupportBackend.redact(1);
        awaitText("This conversation was removed");
        // The count covers the two messages the conversation holds: the user's first message and
        // the agent's reply.
        assertTrue(texts().contains("2 messages were removed"));
        try (Cursor rows = Support.platform.database.helper.getReadableDatabase().rawQuery(
                "SELECT user_local_id FROM redaction_info_table", null)) {
            assertTrue(rows.moveToFirst());
            // One row in redaction_info_table is expected, and its user_local_id must equal the
            // active conversation's localId.
            assertEquals((long) active().localId, rows.getLong(0));
        }
    }

    @Test
    public void theUnreadCountReachesTheGame() throws Exception {
        startIssue();
        // The chat is closed before the reply arrives, so the reply stays unread when the engine
        // asks for the count.
        close();
        SupportBackend.agentReply(1, "Anything else?");
        Engine.support("unread");
        // Shell.expect waits for the engine to receive this line, which reports one unread
        // message.
        Shell.expect("support unread fetched 1");
    }

    @Test
    public void anOfflineDeviceIsOfferedRetryInsteadOfTheChat() throws Exception {
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        // With no active network, setup still gives a profile id, but the chat is expected to show
        // only the retry button.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        await(() -> shows(R.id.retry_button) && Support.userSetup.profileId != null);
        assertFalse(shows(R.id.hs__messageText));
    }

    @Test
    public void aFirstMessageThatFailedIsFiledWhenRetried() throws Exception {
        open();
        SupportBackend.down(true);
        send("My order 1234 never arrived");
        awaitText("Not sent. Tap to retry.");
        SupportBackend.down(false);
        tapShown(support.findViewById(R.id.flow_fragment_container), R.id.user_message_retry_button);
        await(() -> "issue".equals(active().issueType));
        // The retried first message is filed as the issue without a second copy, so one item,
        // SENT, is stored.
        assertEquals(1, stored().size());
        assertEquals(MessageStatus.SENT, stored().get(0).status);
    }

    @Test
    public void contactSupportOfTheIdSdkOpensTheConversation() throws Exception {
        // The ID SDK's self-help entry point is expected to be available, and opening it should
        // start SupportActivity.
        assertTrue(SupercellId.INSTANCE.isSelfHelpPortalAvailable$titan());
        SupercellId.INSTANCE.openSelfHelpPortal$titan();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SupportActivity.class.getName(), started.getComponent().getClassName());
    }
}
