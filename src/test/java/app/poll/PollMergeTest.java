package app.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import account.UserAccount;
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
        config.set("showConversationResolutionQuestion", true);
        merger = new PollHandler(platform, config);
    }

    private static Conversation conversation(String type, IssueState state, String updatedAt) {
        Conversation conversation = new Conversation();
        conversation.issueType = type;
        conversation.state = state;
        conversation.updatedAt = updatedAt;
        return conversation;
    }

    private IssueState merged(IssueState local, Conversation remote) {
        Conversation conversation = conversation(remote.issueType, local, null);
        merger.merge(conversation, remote);
        return conversation.state;
    }

    @Test
    public void resolutionRequestsFollowTheStateRules() {
        String now = time.TimeUtil.getCurrentTimestamp(platform).a;
        Conversation closed = conversation("issue", IssueState.RESOLUTION_REQUESTED, now);
        closed.closed = true;
        assertEquals(IssueState.CLOSED, merged(IssueState.WAITING_FOR_AGENT, closed));
        assertEquals(IssueState.RESOLUTION_ACCEPTED,
                merged(IssueState.WAITING_FOR_AGENT, conversation("preissue", IssueState.RESOLUTION_REQUESTED, now)));
        Conversation asked = conversation("issue", IssueState.RESOLUTION_REQUESTED, now);
        assertEquals(IssueState.RESOLUTION_REQUESTED, merged(IssueState.WAITING_FOR_AGENT, asked));
        assertEquals(IssueState.RESOLUTION_REJECTED, merged(IssueState.RESOLUTION_REJECTED, asked));
        assertEquals(IssueState.RESOLUTION_ACCEPTED, merged(IssueState.RESOLUTION_ACCEPTED, asked));
        assertEquals(IssueState.RESOLUTION_EXPIRED, merged(IssueState.WAITING_FOR_AGENT,
                conversation("issue", IssueState.RESOLUTION_REQUESTED, WEEKS_AGO)));
        config.set("showConversationResolutionQuestion", false);
        assertEquals(IssueState.RESOLUTION_ACCEPTED, merged(IssueState.WAITING_FOR_AGENT, asked));
    }

    @Test
    public void remotePreissueNeverOverwritesAnIssueAndRatingsExpireOrSync() {
        Conversation local = conversation("issue", IssueState.WAITING_FOR_AGENT, null);
        local.title = "mine";
        Conversation preissue = conversation("preissue", IssueState.CLOSED, WEEKS_AGO);
        preissue.title = "theirs";
        merger.merge(local, preissue);
        assertEquals("mine", local.title);
        assertEquals(IssueState.WAITING_FOR_AGENT, local.state);

        Conversation ended = conversation("issue", IssueState.CLOSED, WEEKS_AGO);
        merger.merge(local, ended);
        assertEquals(CsatState.EXPIRED, local.csatState);
        ended.csatState = CsatState.SUBMITTED_SYNCED;
        ended.csatRating = 4;
        merger.merge(local, ended);
        assertEquals(CsatState.SUBMITTED_SYNCED, local.csatState);
        assertEquals(4, local.csatRating);
    }

    @Test
    public void pollListenerActsOnStateChangesAndTheAwaitedCreation() {
        ConversationManager manager = new ConversationManager(platform, new Domain(null));
        ConversationViewModel viewModel =
                new ConversationViewModel(null, null, null, null, null, new UserAccount(1), null);
        PollHandler listener = new PollHandler(manager, viewModel.new PollListener("request-1"));

        Conversation local = conversation("preissue", IssueState.WAITING_FOR_AGENT, null);
        Conversation remote = conversation("issue", IssueState.RESOLUTION_REQUESTED, null);
        remote.issueId = "7";
        remote.requestId = "request-1";
        listener.onConversationUpdated(local, remote);
        assertTrue(remote.pendingUserAction);
        assertEquals(remote, manager.dao.conversations.get("7"));

        Conversation expired = conversation("issue", IssueState.RESOLUTION_EXPIRED, null);
        expired.issueId = "8";
        listener.onConversationUpdated(remote, expired);
        assertEquals(IssueState.RESOLUTION_EXPIRED, manager.dao.conversations.get("8").state);
        assertNull(manager.dao.conversations.get("9"));
    }
}
