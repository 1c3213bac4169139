package manager;

import app.csat.CsatState;
import app.model.ChatItem;
import conversation.Conversation;
import domain.Domain;
import domain.Task;
import platform.AndroidPlatform;
import platform.FaqDatabase;
import state.IssueState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversations of one user as the poll changes them: kept by dao, replies sent in the
 * background through the platform's network. Replies that belong to another conversation are
 * kept in redirects (conversation's issue id, mode, active pre-issue id, bot message's server id).
 */
public class ConversationManager {
    public final AndroidPlatform platform;
    public final Domain domain;
    public final Dao dao = new Dao();
    public final List<String[]> redirects = new ArrayList<>();
    // the FAQs that the new-conversation form searches
    public final FaqDatabase faqProvider;

    public ConversationManager(AndroidPlatform platform, Domain domain) {
        this.platform = platform;
        this.domain = domain;
        this.faqProvider = platform.faqData;
    }

    public void markCsatExpired(Conversation conversation) {
        conversation.csatState = CsatState.EXPIRED;
        dao.updateConversation(conversation);
    }

    public void onIssueCreated(Conversation conversation) {
        conversation.issueType = "issue";
        dao.updateConversation(conversation);
    }

    public void onPreissueCreated(Conversation conversation) {
        dao.updateConversation(conversation);
    }

    public void acceptResolution(Conversation conversation) {
        conversation.state = IssueState.RESOLUTION_ACCEPTED;
        dao.updateConversation(conversation);
    }

    public void expireResolution(Conversation conversation) {
        conversation.state = IssueState.RESOLUTION_EXPIRED;
        dao.updateConversation(conversation);
    }

    public void refreshState(Conversation conversation) {
        dao.updateConversation(conversation);
        conversation.refreshView();
    }

    public void refreshMessages(List<ChatItem> messages) {
        for (ChatItem message : messages) {
            dao.insertOrUpdateMessage(message);
        }
    }

    // pending: the user has a resolution question to answer
    public void updateResolutionUi(Conversation conversation, boolean pending, boolean persist) {
        conversation.pendingUserAction = pending;
        if (persist) {
            dao.updateConversation(conversation);
        }
    }

    public void redirectReply(Conversation conversation, int mode, String preIssueId, String serverId) {
        redirects.add(new String[]{conversation.issueId, String.valueOf(mode), preIssueId, serverId});
    }

    public void runInBackground(Task task) {
        domain.dispatcher.runAsync(task);
    }

    /** The conversations by issue id and their messages by local id (given on first insert). */
    public static class Dao {
        public final Map<String, Conversation> conversations = new LinkedHashMap<>();
        public final Map<Long, ChatItem> messages = new LinkedHashMap<>();

        public synchronized void updateConversation(Conversation conversation) {
            conversations.put(conversation.issueId, conversation);
        }

        public synchronized void insertOrUpdateMessage(ChatItem message) {
            if (message.localId == null) {
                message.localId = (long) messages.size() + 1;
            }
            messages.put(message.localId, message);
        }
    }
}
