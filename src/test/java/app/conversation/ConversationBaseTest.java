/*
 * Drives HistoryConversation through a real TaskDispatcher, ConversationController and view-model.
 * Its HistoryLoader returns a copy of an in-memory list instead of querying storage. Each test
 * fills that list, calls loadConversations, then attaches the view-model with setView before
 * acting. Robolectric's shadow looper is drained so that work posted to the main looper reaches
 * the view-model. The tests cover merging an older page into the loaded list, the reply box and
 * footer that issue-state changes choose, and retrying a failed poll only while online and in the
 * foreground.
 */
package app.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.conversation2.ConversationController;
import app.conversation2.ConversationModel;
import app.csat.CsatState;
import app.model.Author;
import app.model.ChatItem;
import app.model.MessageWithStatus;
import app.model.MessageType;
import async.AsyncExecutor;
import dispatch.TaskDispatcher;
import entity.ConversationUser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import loading.HistoryLoader;
import model.FooterState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AppConfig;
import preferences.SettingsStore;
import state.IssueState;
import analytics.SupportAnalytics;
import ui.ConversationViewModel;

@RunWith(RobolectricTestRunner.class)
public class ConversationBaseTest {

    SettingsStore settings = new SettingsStore();
    TaskDispatcher dispatcher = new TaskDispatcher(settings);
    AppConfig appConfig = new AppConfig();
    /**
     * Tests add conversations here before calling loadConversations.
     */
    List<ConversationUser> stored = new ArrayList<>();
    /**
     * The loader ignores where, args and order and returns a fresh copy of stored on every query.
     */
    HistoryConversation history = new HistoryConversation(appConfig, dispatcher, new AsyncExecutor(),
            new HistoryLoader((where, args, order) -> new ArrayList<>(stored)), new ConversationSender(dispatcher, appConfig));
    ConversationController controller = new ConversationController(new ConversationModel(appConfig, dispatcher));
    /**
     * The view-model shares history and controller with the code under test, so its fields show
     * what history pushed to it.
     */
    ConversationViewModel viewModel = new ConversationViewModel(appConfig, settings, history, controller,
            new ConversationRenderer());

    /**
     * Sets conversationId and localId to id and adds one agent message per body, timed at
     * 1,000,000 × id + 1000 × index ms. Conversation 1's two messages land at 1,000,000 and
     * 1,001,000, and conversation 2's first at 2,000,000, so all of conversation 2 sorts after
     * conversation 1.
     */
    ConversationUser conversation(long id, String publishId, String... bodies) {
        ConversationUser conversation = new ConversationUser();
        conversation.conversationId = id;
        conversation.localId = id;
        conversation.publishId = publishId;
        for (int i = 0; i < bodies.length; i++) {
            MessageWithStatus message = new MessageWithStatus(null, bodies[i], 1_000_000 * id + i * 1000,
                    new Author("Ann", "a", Author.AuthorType.AGENT), MessageType.USER_TEXT);
            conversation.items.add(message);
        }
        return conversation;
    }

    @Test
    public void loadsConversationsAndMergesAnOlderPageInFront() {
        stored.add(conversation(2, "p2", "new"));
        history.loadConversations();
        history.setView(viewModel);
        assertEquals(1, history.getConversationItems().size());

        ConversationUser older = conversation(1, "p1", "old one", "old two");
        ConversationUser sameAgain = conversation(2, "p2", "earlier in 2");
        // older (id 1) and sameAgain (id 2, already loaded) arrive as one page; the asserts expect
        // them merged by id rather than appended.
        history.handleLoadedConversations(Arrays.asList(older, sameAgain), true);
        // Merged results reach the view-model through the main looper, so the looper is drained
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();

        List<ConversationUser> all = history.getConversations();
        // The merged list is ordered by id, with 1 before 2.
        assertEquals(Arrays.asList(1L, 2L), Arrays.asList(all.get(0).conversationId, all.get(1).conversationId));
        // The page's message now leads conversation 2's items.
        assertEquals("earlier in 2", all.get(1).items.get(0).body);
        // The current conversation is still the latest one, p2, after the older page is merged in.
        assertEquals("p2", history.getCurrentConversation().publishId);
        // fetching is cleared once the page has been handled.
        assertFalse(history.fetching.get());
        // the loaded page reaches the chat list
        List<String> bodies = new ArrayList<>();
        for (ChatItem item : controller.conversation.messages) {
            if (item.body != null) bodies.add(item.body);
        }
        // The chat list holds the page's messages in time order; 'new' from the first load is not
        // among them.
        assertEquals(Arrays.asList("old one", "old two", "earlier in 2"), bodies);
    }

    @Test
    public void statusChangesPickTheFooter() {
        stored.add(conversation(1, "p1", "hello"));
        history.loadConversations();
        history.setView(viewModel);

        history.updateIssueState(IssueState.IN_PROGRESS);
        assertTrue(viewModel.replyBox.visible);

        // Accepting the resolution hides the reply box, shows the rating footer and records one
        // CSAT_REQUESTED event, which take() reads.
        history.updateIssueState(IssueState.RESOLUTION_ACCEPTED);
        assertFalse(viewModel.replyBox.visible);
        assertEquals(FooterState.CSAT_RATING, viewModel.footer.state);
        assertEquals("CSAT_REQUESTED", SupportAnalytics.take());

        // With the rating already submitted and synced, an expired resolution offers a new
        // conversation instead of the rating footer.
        history.getCurrentConversation().csatState = CsatState.SUBMITTED_SYNCED;
        history.updateIssueState(IssueState.RESOLUTION_EXPIRED);
        assertEquals(FooterState.START_NEW_CONVERSATION, viewModel.footer.state);

        // once the conversation has ended, only acceptance and rejection still act
        history.getCurrentConversation().state = IssueState.CLOSED;
        // Rejection still acts on the closed conversation: the footer shows the rejected message
        // and the new-conversation menu is switched on.
        history.updateIssueState(IssueState.REJECTED);
        assertEquals(FooterState.REJECTED_MESSAGE, viewModel.footer.state);
        assertTrue(viewModel.newConversationMenu);
    }

    @Test
    public void aFailedPollIsRetriedWhileOnlineAndInFront() throws Exception {
        stored.add(conversation(1, "p1", "hello"));
        history.loadConversations();
        history.setView(viewModel);
        // Retries need the view in the foreground; appConfig.online stays unchanged until the
        // offline block below.
        viewModel.inForeground = true;
        List<String> polled = new ArrayList<>();
        // A poller whose fetch records the publish id it was given and reports failure by
        // returning false.
        history.poller = new ConversationPoller(dispatcher, publishId -> {
            polled.add(publishId);
            return false;
        });

        history.scheduleConversationPoll();
        // Waits up to 5 seconds for an empty task on the worker pool, giving the queued poll time
        // to run before the looper is drained.
        dispatcher.workers.pool.submit(() -> { }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("p1"), polled);
        assertTrue(viewModel.retryScheduled);

        // Advancing the looper by the retry delay fires the retry, which polls p1 a second time.
        shadowOf(Looper.getMainLooper()).idleFor(ConversationViewModel.POLL_RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        dispatcher.workers.pool.submit(() -> { }).get(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("p1", "p1"), polled);

        // offline: no retry
        appConfig.online = false;
        // Clears the flag so the check below shows whether a new retry gets scheduled while
        // offline.
        viewModel.retryScheduled = false;
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewModel.retryScheduled);
    }
}
