/*
 * Tests PollHandler, which merges a polled remote conversation into the local one and, as a poll
 * listener, reacts to updated conversations and new messages. The merge tests use a platform
 * without a backend, with the server time delta set to 30 × 24 × 3600 = 2,592,000 seconds. There
 * WEEKS_AGO expires a resolution request, while the platform's current timestamp does not. The
 * listener test starts a SupportBackend and creates a profile and a conversation through its
 * endpoints. It then feeds the listener conversation updates and a bot question, and waits for the
 * worker pool before checking the reply. The last test reads the attachment switch from SdkConfig.
 */
package app.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.UserAccount;
import androidx.viewpager2.widget.FormRequest;
import app.conversation.ConversationRenderer;
import app.conversation.ConversationSender;
import app.conversation.HistoryConversation;
import app.conversation2.ConversationModel;
import app.model.Author;
import app.model.MessageStatus;
import async.AsyncExecutor;
import com.sellerex.titan.host.SupportBackend;
import dispatch.TaskDispatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import loading.HistoryLoader;
import messages.ChatMessage;
import messages.ConversationMessage;
import org.json.JSONObject;
import platform.AppConfig;
import preferences.SettingsStore;
import app.csat.CsatState;
import conversation.Conversation;
import domain.Domain;
import manager.ConversationManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.AndroidPlatform;
import settings.SdkConfig;
import state.IssueState;
import viewmodel.ConversationViewModel;

@RunWith(RobolectricTestRunner.class)
public class PollMergeTest {
    private static final String WEEKS_AGO = "1970-01-02T00:00:00.000Z";
    private AndroidPlatform platform;
    private SdkConfig config;
    private PollHandler merger;

    @Before
    public void setUp() {
        platform = new AndroidPlatform(RuntimeEnvironment.getApplication(), "no-backend");
        // the server's clock is a month ahead of this one: WEEKS_AGO is more than a week back
        platform.networkStore.setServerTimeDelta(30 * 24 * 3600f);
        config = new SdkConfig();
        // Resolution questions stay on unless a test switches them off.
        config.set("showConversationResolutionQuestion", true);
        // merger keeps this config, so a later config.set in the same test changes how it merges.
        merger = new PollHandler(platform, config);
    }

    private static Conversation conversation(String type, IssueState state, String updatedAt) {
        Conversation conversation = new Conversation();
        conversation.issueType = type;
        conversation.state = state;
        conversation.updatedAt = updatedAt;
        return conversation;
    }

    /**
     * Merges remote into a fresh local conversation with the remote's type, the given local state
     * and no updatedAt, then returns the local state after the merge.
     */
    private IssueState merged(IssueState local, Conversation remote) {
        Conversation conversation = conversation(remote.issueType, local, null);
        merger.merge(conversation, remote);
        return conversation.state;
    }

    @Test
    public void resolutionRequestsFollowTheStateRules() {
        // A timestamp from the platform's own clock, so a request stamped with it is not expired.
        String now = app.time.TimeUtils.getCurrentTimestamp(platform).first;
        Conversation closed = conversation("issue", IssueState.RESOLUTION_REQUESTED, now);
        // A closed remote wins over its resolution request, and the local state becomes CLOSED.
        closed.closed = true;
        assertEquals(IssueState.CLOSED, merged(IssueState.WAITING_FOR_AGENT, closed));
        // A preissue's resolution request is accepted straight away.
        assertEquals(IssueState.RESOLUTION_ACCEPTED,
                merged(IssueState.WAITING_FOR_AGENT, conversation("preissue", IssueState.RESOLUTION_REQUESTED, now)));
        Conversation asked = conversation("issue", IssueState.RESOLUTION_REQUESTED, now);
        // An issue's fresh request is kept as RESOLUTION_REQUESTED while the local side is waiting
        // for an agent.
        assertEquals(IssueState.RESOLUTION_REQUESTED, merged(IssueState.WAITING_FOR_AGENT, asked));
        // A local answer, rejected or accepted, is not overwritten by the pending remote request.
        assertEquals(IssueState.RESOLUTION_REJECTED, merged(IssueState.RESOLUTION_REJECTED, asked));
        assertEquals(IssueState.RESOLUTION_ACCEPTED, merged(IssueState.RESOLUTION_ACCEPTED, asked));
        // A request stamped WEEKS_AGO has expired.
        assertEquals(IssueState.RESOLUTION_EXPIRED, merged(IssueState.WAITING_FOR_AGENT,
                conversation("issue", IssueState.RESOLUTION_REQUESTED, WEEKS_AGO)));
        // With the resolution question off, a fresh request is accepted at once.
        config.set("showConversationResolutionQuestion", false);
        assertEquals(IssueState.RESOLUTION_ACCEPTED, merged(IssueState.WAITING_FOR_AGENT, asked));
    }

    @Test
    public void remotePreissueNeverOverwritesAnIssueAndRatingsExpireOrSync() {
        Conversation local = conversation("issue", IssueState.WAITING_FOR_AGENT, null);
        local.title = "mine";
        Conversation preissue = conversation("preissue", IssueState.CLOSED, WEEKS_AGO);
        preissue.title = "theirs";
        // The remote is a preissue and the local an issue, so the local title and state stay as
        // they were.
        merger.merge(local, preissue);
        assertEquals("mine", local.title);
        assertEquals(IssueState.WAITING_FOR_AGENT, local.state);

        // Merging a closed issue updated WEEKS_AGO, with no rating, sets the local rating state to
        // EXPIRED.
        Conversation ended = conversation("issue", IssueState.CLOSED, WEEKS_AGO);
        merger.merge(local, ended);
        assertEquals(CsatState.EXPIRED, local.csatState);
        // Once the remote reports a synced rating of 4, both the rating state and the rating
        // replace the local ones.
        ended.csatState = CsatState.SUBMITTED_SYNCED;
        ended.csatRating = 4;
        merger.merge(local, ended);
        assertEquals(CsatState.SUBMITTED_SYNCED, local.csatState);
        assertEquals(4, local.csatRating);
    }

    @Test
    public void pollListenerActsOnStateChangesAndAnswersABotMessageThroughTheBackend() throws Exception {
        // The online platform below sends its network calls to this backend's domain.
        SupportBackend backend = SupportBackend.start();
        AndroidPlatform online = new AndroidPlatform(RuntimeEnvironment.getApplication(), backend.domain());
        // Posts a profile for uid u1 and keeps the id that the backend returns.
        String profile = new JSONObject(online.getNetwork("/profiles/", "POST")
                .makeRequest(new FormRequest(new HashMap<>(Map.of("uid", "u1")))).body).getString("id");
        // Creates a conversation with a first message for that profile; its issueId links the
        // local conversation to the backend.
        String issueId = new JSONObject(online.getNetwork("/conversations/", "POST").makeRequest(
                new FormRequest(new HashMap<>(Map.of("profile_id", profile, "message_text", "Hi")))).body).getString("issueId");
        Conversation local = conversation("issue", IssueState.WAITING_FOR_AGENT, null);
        local.issueId = issueId;
        local.authorId = profile;

        SettingsStore settings = new SettingsStore();
        TaskDispatcher dispatcher = new TaskDispatcher(settings);
        AppConfig appConfig = new AppConfig();
        // The history loader returns only local, and loadConversations runs before the view-model
        // is built.
        HistoryConversation history = new HistoryConversation(appConfig, dispatcher, new AsyncExecutor(),
                new HistoryLoader((where, args, order) -> new ArrayList<>(List.of(local))),
                new ConversationSender(dispatcher, appConfig));
        history.loadConversations();
        ConversationViewModel viewModel = new ConversationViewModel(appConfig, settings, history,
                new app.conversation2.ConversationController(new ConversationModel(appConfig, dispatcher)),
                new ConversationRenderer(), new UserAccount(1), online.inboxDao);
        ConversationManager manager = new ConversationManager(online, new Domain(dispatcher));
        // The listener is bound to request-1 through the view-model's inner PollListener.
        PollHandler listener = new PollHandler(manager, viewModel.new PollListener("request-1"));

        // the conversation this poll waits for comes back as an issue asking for resolution
        Conversation pending = conversation("preissue", IssueState.WAITING_FOR_AGENT, null);
        Conversation remote = conversation("issue", IssueState.RESOLUTION_REQUESTED, null);
        remote.issueId = "7";
        remote.requestId = "request-1";
        // remote carries request-1, so it is the update this poll waits for: it is marked as
        // needing user action and stored under issue id 7.
        listener.onConversationUpdated(pending, remote);
        assertTrue(remote.pendingUserAction);
        assertEquals("7", manager.dao.find(null, "7", null).issueId);
        Conversation expired = conversation("issue", IssueState.RESOLUTION_EXPIRED, null);
        expired.issueId = "8";
        // A later update to an expired resolution is stored too and found by issue id 8.
        listener.onConversationUpdated(remote, expired);
        assertEquals(IssueState.RESOLUTION_EXPIRED, manager.dao.find(null, "8", null).state);

        // a bot's question in the active conversation is answered once, in the background
        ChatMessage question = new ChatMessage(issueId + "-2", "Order number?", 0,
                new Author("Bot", "bot", Author.AuthorType.BOT));
        // Delivered twice; the assertions expect a single reply, so the second delivery must add
        // nothing.
        listener.onMessagesAdded(local, List.of(question));
        listener.onMessagesAdded(local, List.of(question));
        // Shutting the pool down and awaiting it waits for the background answer before the
        // checks.
        dispatcher.workers.pool.shutdown();
        assertTrue(dispatcher.workers.pool.awaitTermination(10, TimeUnit.SECONDS));
        assertTrue(question.processed);
        assertEquals(1, local.messages.size());
        ConversationMessage reply = (ConversationMessage) local.messages.get(0);
        assertEquals(MessageStatus.SENT, reply.status);
        // The reply refers to the bot question by its server id.
        assertEquals(question.serverId, reply.referredServerId);
    }

    @Test
    public void fullPrivacyTurnsTheUsersAttachmentsOff() {
        SdkConfig config = new SdkConfig();
        config.set("allowUserAttachments", true);
        // allowUserAttachments alone turns attachments on; a null view-model is enough for this
        // check.
        assertTrue(new PollHandler(config, (ConversationViewModel) null).isAttachmentsEnabled());
        config.set("fullPrivacy", true);
        // Adding fullPrivacy turns attachments off even though allowUserAttachments is still true.
        assertEquals(false, new PollHandler(config, (ConversationViewModel) null).isAttachmentsEnabled());
    }
}
