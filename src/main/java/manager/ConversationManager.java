/*
 * Keeps the user's conversations and messages in SQLite through the nested Dao and syncs them with
 * the backend. Outgoing work (pre-issues, messages, attachments, ratings, resolution answers and
 * the form's new issue) goes through post(), which adds the conversation's profile id, and each
 * outcome is written back to the rows. Most sends store a failure as UNSENT_RETRYABLE instead of
 * throwing it. Incoming changes come through poll(), which pages by a per-profile cursor and hands
 * each issue to merge(). merge() matches an issue to a local conversation by issue id or request
 * id, and a message by server id. Nearly every write ends in changed(), so listeners reload.
 */
package manager;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import androidx.viewpager2.widget.FormRequest;
import app.conversation.ConversationPoller;
import app.csat.CsatState;
import app.model.Author;
import app.model.ChatItem;
import app.model.MessageWithStatus;
import app.model.MessageStatus;
import app.model.RedactedMessage;
import app.model.UserMessage;
import app.poll.PollHandler;
import app.util.TextAndViewUtils;
import com.helpshift.common.exception.RootAPIException;
import conversation.Conversation;
import core.UserSetupState;
import domain.Domain;
import domain.Task;
import entity.ConversationUser;
import http.Response;
import loading.ConversationStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import platform.AndroidPlatform;
import platform.FaqDatabase;
import platform.Repository;
import redaction.RedactionType;
import result.Result;
import settings.SdkConfig;
import state.IssueState;
import viewmodel.ConversationViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The conversations of the SDK's user, kept in the SDK's SQLite database (tables conversations and
 * messages, one JSON column each with the fields that the backend's resources have): the store the
 * chat loads from, the repository of their messages and the source of the poll, which merges the
 * backend's changes with the poll's rules (PollHandler kinds 18 and 19). Replies that belong to another
 * conversation are kept in redirects (conversation's issue id, mode, active pre-issue id, bot message's
 * server id). Every change is told to the dispatcher's update notifier.
 */
public class ConversationManager implements ConversationStore, Repository, ConversationPoller.Source {
    /**
     * Supplies the database, the network routes and the key-value store that holds the poll
     * cursors.
     */
    public final AndroidPlatform platform;
    public final Domain domain;
    /**
     * This is the same object as domain.dispatcher; the methods here reach it through domain.
     */
    public final dispatch.TaskDispatcher dispatcher;
    /**
     * The manager's one Dao; its methods synchronize on it, so the poll's writes and the senders'
     * writes do not interleave.
     */
    public final Dao dao;
    /**
     * Only redirectReply appends here, and it only keeps entries in memory, so they do not outlive
     * the manager.
     */
    public final List<String[]> redirects = new ArrayList<>();
    // the FAQs that the new-conversation form searches
    public final FaqDatabase faqProvider;
    /**
     * Its profileId scopes every query and request; while it is null, poll returns false and
     * conversations reads the rows stored without a profile id.
     */
    public UserSetupState userSetup;
    /**
     * Passed to the PollHandler that merges a polled issue into its local conversation.
     */
    public SdkConfig settings;
    // the open chat's view-model, while the chat shows
    public volatile ConversationViewModel viewModel;
    // the open chat's renderer, while the chat shows: where a row opens its file
    public volatile render.ConversationView conversationView;
    // the creation request that the poll is waiting for
    public volatile String pendingRequestId;
    // why the form's last new conversation was not filed, until the form reads it
    public volatile Exception createError;
    // the open chat's controller
    public app.conversation2.ConversationListener conversationListener;

    /**
     * Builds its own Dao over the platform's database; userSetup and settings stay null until they
     * are assigned.
     */
    public ConversationManager(AndroidPlatform platform, Domain domain) {
        this.platform = platform;
        this.domain = domain;
        this.dispatcher = domain.dispatcher;
        this.faqProvider = platform.faqData;
        this.dao = new Dao(platform);
    }

    /**
     * This and the state changes below alter the conversation in memory first and then rewrite its
     * whole row from it.
     */
    public void markCsatExpired(Conversation conversation) {
        conversation.csatState = CsatState.EXPIRED;
        dao.updateConversation(conversation);
    }

    /**
     * Marks the conversation as an issue; isIssue also needs a non-blank issueId, which this
     * method does not set.
     */
    public void onIssueCreated(Conversation conversation) {
        conversation.issueType = "issue";
        dao.updateConversation(conversation);
    }

    /**
     * Writes the conversation's current fields unchanged.
     */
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

    /**
     * Writes the row, then lets the conversation refresh its own view.
     */
    public void refreshState(Conversation conversation) {
        dao.updateConversation(conversation);
        conversation.refreshView();
    }

    /**
     * Upserts each message: one with a localId rewrites its row, and one without gets a new row
     * and a new localId.
     */
    public void refreshMessages(List<ChatItem> messages) {
        for (ChatItem message : messages) {
            dao.insertOrUpdateMessage(message);
        }
    }

    // pending: the user has a resolution question to answer
    public void updateResolutionUi(Conversation conversation, boolean pending, boolean persist) {
        conversation.pendingUserAction = pending;
        // With persist false, the flag changes only in memory and reaches the row with the next
        // updateConversation of this object.
        if (persist) {
            dao.updateConversation(conversation);
        }
    }

    public void redirectReply(Conversation conversation, int mode, String preIssueId, String serverId) {
        // The mode is stored as text; for example, 2 becomes "2".
        redirects.add(new String[]{conversation.issueId, String.valueOf(mode), preIssueId, serverId});
    }

    /**
     * Runs the task on the dispatcher, not on the caller's thread.
     */
    public void runInBackground(Task task) {
        domain.dispatcher.runAsync(task);
    }

    private String profileId() {
        // Null while userSetup is unset; the Dao turns null into a profile_id IS NULL query.
        return userSetup == null ? null : userSetup.profileId;
    }

    private void changed() {
        // Writes end here so that the update notifier tells its listeners to reload.
        domain.dispatcher.updateNotifier.notifyUpdate();
    }

    /** The user's conversations, oldest first; a user with none gets a new one. */
    @Override
    public synchronized List<ConversationUser> query(String selection, String[] selectionArgs, String orderBy) {
        // The selection, arguments and order that ConversationStore passes are not used: the rows
        // are the profile's, ordered by local id.
        List<ConversationUser> list = new ArrayList<>(dao.conversations(profileId()));
        if (list.isEmpty()) {
            // So callers always get at least one conversation; the new row is written, and
            // listeners are told, before the list returns.
            list.add(startNewConversation());
        }
        return list;
    }

    /** A new, empty conversation of the user, the latest from now on. */
    public synchronized Conversation startNewConversation() {
        // A fresh conversation has a null localId, so updateConversation inserts it and assigns
        // the highest local id, which makes it sort last.
        Conversation conversation = new Conversation();
        conversation.authorId = profileId();
        dao.updateConversation(conversation);
        changed();
        return conversation;
    }

    /** The user's latest conversation (under the names its callers give it). */
    public synchronized Conversation getActiveConversation() {
        List<ConversationUser> list = query(null, null, null);
        // query never returns an empty list, so the last element exists, and it is the row with
        // the highest local id.
        return (Conversation) list.get(list.size() - 1);
    }

    public List<Conversation> getConversations() {
        // Unlike query, this can return an empty list and never creates a conversation.
        return dao.conversations(profileId());
    }

    public Conversation getCurrent() {
        return getActiveConversation();
    }

    public Conversation getConversation() {
        return getActiveConversation();
    }

    // the backend has filed the conversation as an issue
    public boolean isIssue(Conversation conversation) {
        // A conversation still filed as a pre-issue has issueType "preissue", so it is not an
        // issue here.
        return "issue".equals(conversation.issueType) && !TextAndViewUtils.isBlank(conversation.issueId);
    }

    @Override
    public Result fetchConversation(Long conversationId) {
        // Always reports success; conversationId equals the local id, and the messages are read
        // fresh from the database.
        return new Result(true, dao.messages(conversationId));
    }

    /** Stores a message of the user. */
    public void insert(MessageWithStatus message) {
        dao.insertOrUpdateMessage(message);
        changed();
    }

    // a request of the conversation's user
    private Response post(String route, Map<String, String> form, Conversation conversation) {
        // Adds profile_id to the caller's own map, so the form passed in carries it afterwards.
        form.put("profile_id", conversation.authorId);
        return platform.getNetwork(route, "POST").makeRequest(new FormRequest(form));
    }

    /**
     * Files the conversation's first message as a pre-issue (the backend files the issue, which the poll
     * brings); a conversation that is already a pre-issue gets the message added.
     */
    public void createPreIssue(Conversation conversation, String text, MessageWithStatus message) {
        // A conversation with a pre-issue id already exists on the backend, so the text goes as an
        // ordinary message and not as a second creation.
        if (!TextAndViewUtils.isBlank(conversation.preIssueId)) {
            sendMessage(conversation, message);
            return;
        }
        // The request id is made once and stored before the request, so a retry after a failure
        // sends the same id, and Dao.find can match the backend's issue to this conversation by
        // it.
        if (TextAndViewUtils.isBlank(conversation.requestId)) {
            conversation.requestId = UUID.randomUUID().toString();
            dao.updateConversation(conversation);
        }
        // merge passes this id to the view-model's PollListener.
        pendingRequestId = conversation.requestId;
        Map<String, String> form = new HashMap<>();
        form.put("message_text", text);
        form.put("issue_type", "preissue");
        form.put("request_id", conversation.requestId);
        // The status stays UNSENT_RETRYABLE unless the backend answers 2xx and its body parses;
        // failures are logged, not thrown.
        MessageStatus status = MessageStatus.UNSENT_RETRYABLE;
        try {
            Response response = post("/conversations/", form, conversation);
            // Integer division accepts any 2xx: 201 / 100 is 2, while 304 / 100 is 3.
            if (response.status / 100 == 2) {
                JSONObject remote = new JSONObject(response.body);
                conversation.preIssueId = remote.getString("issueId");
                conversation.publishId = remote.optString("publishId");
                conversation.issueType = "preissue";
                conversation.state = IssueState.WAITING_FOR_AGENT;
                dao.updateConversation(conversation);
                JSONArray messages = remote.optJSONArray("messages");
                // The first returned message's server id becomes this message's, or null when the
                // answer lists none.
                message.serverId = messages != null && messages.length() > 0
                        ? messages.getJSONObject(0).getString("serverId") : null;
                status = MessageStatus.SENT;
            }
        } catch (RootAPIException | JSONException e) {
            com.helpshift.util.LogUtil.error("Helpshift_ConvManager", "Pre-issue not created", e);
        }
        // The message row is written whatever the outcome, so an unsent first message stays stored
        // with its status.
        message.setStatus(status);
        dao.insertOrUpdateMessage(message);
        changed();
    }

    /** Sends a message of the user to the conversation: it ends SENT (with its server id) or UNSENT_RETRYABLE. */
    public void sendMessage(ConversationUser user, ChatItem message) {
        Conversation conversation = (Conversation) user;
        // A message goes to the issue once it has an id, and to the pre-issue before that; for
        // example, a blank issueId with preIssueId "p1" posts to /conversations/p1/messages/.
        String id = TextAndViewUtils.isBlank(conversation.issueId) ? conversation.preIssueId : conversation.issueId;
        Map<String, String> form = new HashMap<>();
        form.put("message_text", message.body);
        // Only a ConversationMessage names the server message that it answers.
        if (message instanceof messages.ConversationMessage) {
            form.put("referred_message_id", ((messages.ConversationMessage) message).referredServerId);
        }
        // A payload is forwarded as its stored JSON text.
        if (message instanceof MessageWithStatus && ((MessageWithStatus) message).payload != null) {
            form.put("payload", ((MessageWithStatus) message).payload);
        }
        MessageStatus status = MessageStatus.UNSENT_RETRYABLE;
        try {
            Response response = post("/conversations/" + id + "/messages/", form, conversation);
            if (response.status / 100 == 2) {
                message.serverId = new JSONObject(response.body).getString("serverId");
                status = MessageStatus.SENT;
            }
        } catch (RootAPIException | JSONException e) {
            com.helpshift.util.LogUtil.error("Helpshift_ConvManager", "Message not sent", e);
        }
        // Only a MessageWithStatus carries a status; other items are stored without one.
        if (message instanceof MessageWithStatus) {
            ((MessageWithStatus) message).setStatus(status);
        }
        // Upserts the row: an object sent again after a failure already has its localId, so it
        // rewrites the same row.
        dao.insertOrUpdateMessage(message);
        changed();
    }

    /**
     * Uploads the user's attachment to the current conversation: its row (a screenshot, kept with its file)
     * ends SENT or UNSENT_RETRYABLE.
     */
    public void sendAttachment(attachment.Attachment attachment) {
        // The row is inserted before the upload, named after the file and stamped with the current
        // time, so it exists while the file is sent; refersId goes with the upload.
        Conversation conversation = getCurrent();
        upload(conversation, screenshot(conversation, null, new java.io.File(attachment.filePath).getName(),
                attachment.filePath, System.currentTimeMillis()), attachment.filePath, attachment.refersId);
    }

    /** A failed upload again: the same row goes SENDING, then SENT or UNSENT_RETRYABLE. */
    public void sendAttachment(ConversationUser conversation, app.model.AttachmentMessage attachment) {
        // Passing the old localId makes screenshot()'s insert update the existing row instead of
        // adding one; the old body is reused as the name.
        upload((Conversation) conversation, screenshot((Conversation) conversation, attachment.localId,
                attachment.body, attachment.filePath, attachment.timestamp), attachment.filePath, null);
    }

    // the stored row of the user's screenshot: its payload keeps the file
    private MessageWithStatus screenshot(Conversation conversation, Long localId, String fileName, String filePath, long timestamp) {
        // serverId stays null until the upload answers; the local-user author is stored with role
        // user, so the row reads back as a UserMessage before kind() runs.
        MessageWithStatus message = new MessageWithStatus(null, fileName, timestamp,
                new Author("mobile", "", Author.AuthorType.LOCAL_USER), app.model.MessageType.SCREENSHOT);
        message.localId = localId;
        message.conversationLocalId = conversation.localId;
        try {
            // The screenshot kind makes the stored row read back as a ScreenshotMessage, which
            // merge leaves alone, so filePath survives later polls.
            message.payload = new JSONObject().put("kind", "screenshot").put("filePath", filePath).toString();
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so callers do not handle it.
            throw new IllegalStateException(e);
        }
        // insert writes the row, assigning localId when it is null, and notifies listeners.
        insert(message);
        return message;
    }

    private void upload(Conversation conversation, MessageWithStatus message, String filePath, String refersId) {
        String id = TextAndViewUtils.isBlank(conversation.issueId) ? conversation.preIssueId : conversation.issueId;
        Map<String, String> form = new HashMap<>();
        form.put("attachment_name", message.body);
        if (refersId != null) {
            form.put("refers_id", refersId);
        }
        MessageStatus status = MessageStatus.UNSENT_RETRYABLE;
        try {
            // The whole file is read into memory and sent as Base64 without line breaks; an
            // unreadable file throws IOException and leaves the row UNSENT_RETRYABLE.
            form.put("attachment", android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(
                    new java.io.File(filePath).toPath()), android.util.Base64.NO_WRAP));
            Response response = post("/conversations/" + id + "/attachments/", form, conversation);
            if (response.status / 100 == 2) {
                message.serverId = new JSONObject(response.body).getString("serverId");
                status = MessageStatus.SENT;
            }
        } catch (RootAPIException | JSONException | java.io.IOException e) {
            com.helpshift.util.LogUtil.error("Helpshift_ConvManager", "Attachment not sent", e);
        }
        message.setStatus(status);
        // Rewrites the same row, since screenshot() has already given it a localId.
        insert(message);
    }

    public void sendMessage(ConversationUser conversation, messages.ConversationMessage message, String text) {
        // Sets the new text on the message object itself before it is sent like any other message.
        message.body = text;
        sendMessage(conversation, message);
    }

    /**
     * The user's rating (1-5) of the conversation with the conversation's csatFeedback: the backend
     * keeps it, and the answer shows as the user's message. The default (0) shows no answer.
     */
    public void sendCsatResponse(ConversationUser user, int rating, boolean isDefault, app.model.CsatMessage csat)
            throws JSONException {
        Conversation conversation = (Conversation) user;
        Map<String, String> form = new HashMap<>();
        form.put("rating", String.valueOf(rating));
        form.put("default", String.valueOf(isDefault));
        // Missing feedback is sent as empty text.
        form.put("feedback", conversation.csatFeedback == null ? "" : conversation.csatFeedback);
        Response response = post("/conversations/" + conversation.issueId + "/customer-survey/", form, conversation);
        // Only exactly 200 counts here, unlike the 2xx test of the senders; a refusal is thrown as
        // JSONException with nothing stored, and a RootAPIException from post is not caught
        // either.
        if (response.status != 200) {
            throw new JSONException("rating refused: " + response.status);
        }
        // The rating is stored only after the backend has accepted it.
        conversation.csatRating = rating;
        conversation.csatState = CsatState.SUBMITTED_SYNCED;
        dao.updateConversation(conversation);
        if (!isDefault) {
            // The answer takes the current time, as both created-at text and epoch value.
            com.helpshift.util.Pair<String, Long> now = app.time.TimeUtils.getCurrentTimestamp(platform);
            // The answer's body is the feedback text; it is stored already SENT, since the backend
            // has it.
            UserMessage answer = new UserMessage(conversation.csatFeedback, now.first, now.second,
                    new Author("mobile", "", Author.AuthorType.LOCAL_USER));
            answer.rating = rating;
            answer.conversationLocalId = conversation.localId;
            answer.setStatus(MessageStatus.SENT);
            dao.insertOrUpdateMessage(answer);
        } else if (csat != null) {
            // the bot's rating question that the default answered goes
            dao.deleteMessage(csat.localId);
        }
        changed();
    }

    /** A message's file was downloaded to filePath (null: the download failed): the stored message keeps it. */
    public void saveDownload(ChatItem message, String filePath) {
        // Only a real path reaches the row's payload, where BotMessages.kind reads filePath to
        // show the file as downloaded; listeners are told either way.
        if (filePath != null) {
            dao.saveFilePath(message.localId, filePath);
        }
        changed();
    }

    /** The user's answer to the resolution question: accepted ends the conversation, else it opens again. */
    public void answerResolution(Conversation conversation, boolean accepted) {
        Map<String, String> form = new HashMap<>();
        form.put("accepted", String.valueOf(accepted));
        try {
            // The state changes only on a 200 answer: true gives RESOLUTION_ACCEPTED and false
            // gives RESOLUTION_REJECTED; any other status keeps the old state but still notifies.
            if (post("/conversations/" + conversation.issueId + "/resolution/", form, conversation).status == 200) {
                conversation.state = accepted ? IssueState.RESOLUTION_ACCEPTED : IssueState.RESOLUTION_REJECTED;
                dao.updateConversation(conversation);
            }
        } catch (RootAPIException e) {
            com.helpshift.util.LogUtil.error("Helpshift_ConvManager", "Resolution answer not sent", e);
        }
        changed();
    }

    /** A push names its conversation's issue id: the user's conversations are polled. */
    public void onPush(Intent intent) {
        // Runs off the caller's thread; poll's body does not read its argument, so the push's
        // issue id does not narrow what is fetched.
        domain.dispatcher.runAsync(() -> poll(intent.getStringExtra("issue_id")));
    }

    /** Marks the agent's messages of the conversation as read. */
    public void markRead(Conversation conversation) {
        // Sets read on every message of the conversation, which removes its agent messages from
        // unreadCount; no notification is sent.
        dao.markRead(conversation.localId);
    }

    /** The count of unread agent messages: the stored one to handler, after a poll to replyHandler. */
    public void fetchUnreadCount(Handler handler, Handler replyHandler) {
        // Both counts come from one background task in order, so handler gets its count before
        // replyHandler; when the poll fails, the second count is simply the stored one again.
        domain.dispatcher.runAsync(() -> {
            send(handler, dao.unreadCount(profileId()));
            poll(null);
            send(replyHandler, dao.unreadCount(profileId()));
        });
    }

    private static void send(Handler handler, int count) {
        if (handler != null) {
            // The count goes both as arg1 and as the message's object, with what set to 0; a null
            // handler is skipped.
            handler.sendMessage(handler.obtainMessage(0, count, 0, count));
        }
    }

    /**
     * Asks the backend for the user's conversations changed since the last poll and merges them in;
     * true when it answered.
     */
    @Override
    public synchronized boolean poll(String publishId) {
        // Without a profile there is no user to ask about, so nothing is sent.
        if (profileId() == null) {
            return false;
        }
        // Cursors are kept per profile, so one user's position is never used for another.
        String cursorKey = "poll_cursor_" + profileId();
        Object cursor = platform.keyValueStore.get(cursorKey);
        Map<String, String> form = new HashMap<>();
        form.put("profile_id", profileId());
        // With no stored cursor, "0" asks for all of the user's changes.
        form.put("cursor", cursor == null ? "0" : String.valueOf(cursor));
        try {
            Response response = platform.getNetwork("/conversations/updates/", "GET").makeRequest(new FormRequest(form));
            // 304 means nothing changed since the cursor: the poll counts as answered and the
            // cursor stays.
            if (response.status == 304) {
                return true;
            } else if (response.status != 200) {
                return false;
            }
            JSONObject answer = new JSONObject(response.body);
            JSONArray issues = answer.getJSONArray("issues");
            for (int i = 0; i < issues.length(); i++) {
                merge(issues.getJSONObject(i));
            }
            // The cursor is saved only after every issue has merged; if a merge throws, the old
            // cursor stays, and the next poll fetches the same changes, which merge matches to the
            // rows already written.
            platform.keyValueStore.set(cursorKey, answer.getLong("cursor"));
            if (issues.length() > 0) {
                // Listeners are told only when at least one issue arrived.
                changed();
            }
        } catch (RootAPIException | JSONException e) {
            // A failed request or an unparsable answer returns false and leaves the cursor as it
            // was.
            return false;
        }
        return true;
    }

    private void merge(JSONObject json) throws JSONException {
        Conversation remote = Dao.conversation(json);
        // Matching by request id as well lets the backend's answer to createPreIssue or
        // createConversation land on the conversation that sent it, before that conversation knows
        // the issue id.
        Conversation local = dao.find(profileId(), remote.issueId, remote.requestId);
        if (local == null) {
            // An issue with no local match first gets a new row, so it has a localId before the
            // merge.
            local = new Conversation();
            local.authorId = profileId();
            dao.updateConversation(local);
        }
        // The remote copy takes the local row's ids and owner, so the listener and the merge treat
        // both as the same conversation.
        remote.localId = local.localId;
        remote.conversationId = local.conversationId;
        remote.authorId = local.authorId;
        // Read once into a local, so the check and the use below see the same view-model even if
        // the field changes meanwhile.
        ConversationViewModel viewModel = this.viewModel;
        PollHandler listener = viewModel == null ? null
                : new PollHandler(this, viewModel.new PollListener(pendingRequestId));
        if (listener != null) {
            // The listener sees local before the merge changes it, next to the remote state.
            listener.onConversationUpdated(local, remote);
        }
        // Captured before merging, so redaction info is saved only by the poll that turns the
        // conversation redacted.
        boolean wasRedacted = local.redacted;
        new PollHandler(platform, settings).merge(local, remote);
        // The merged local object, not the remote copy, is what gets stored.
        dao.updateConversation(local);
        if (local.redacted && !wasRedacted) {
            new PollHandler(platform, domain).saveRedactionInfo(new account.UserAccount(local.localId), RedactionType.FULL);
        }
        List<ChatItem> added = new ArrayList<>();
        JSONArray messages = json.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            MessageWithStatus message = Dao.message(messages.getJSONObject(i));
            message.conversationLocalId = local.localId;
            // Matched by server id within this conversation; a null server id matches nothing, so
            // such a message is stored as new.
            ChatItem stored = dao.findMessage(local.localId, message.serverId);
            if (stored instanceof app.model.ScreenshotMessage) {
                // the user's screenshot row is its upload's: it keeps its file
                continue;
            } else if (stored != null) {
                // Reusing the stored localId makes the upsert rewrite the row instead of adding a
                // duplicate.
                message.localId = stored.localId;
            } else {
                // Only messages that were not stored before are reported to the listener.
                added.add(message);
            }
            dao.insertOrUpdateMessage(message);
        }
        if (listener != null) {
            listener.onMessagesAdded(local, added);
        }
    }

    /** The user's latest conversation that the backend has filed, or null. */
    public synchronized Conversation getOpenConversation() {
        List<Conversation> list = dao.conversations(profileId());
        Conversation latest = list.isEmpty() ? null : list.get(list.size() - 1);
        // Only the newest conversation counts: with local ids 1 (an issue) and 2 (both ids blank),
        // the result is null.
        return latest == null || (TextAndViewUtils.isBlank(latest.issueId) && TextAndViewUtils.isBlank(latest.preIssueId)) ? null : latest;
    }

    /**
     * The new-conversation form's request: task files the latest unfiled conversation as an issue with
     * the subject and description, e-mail, the configuration's custom metadata and the attachment.
     */
    public class CreateConversationRequest {
        public final Runnable task;

        public CreateConversationRequest(String subject, String description, String email,
                attachment.Attachment attachment) {
            // The lambda captures the form's values and runs createConversation on whichever
            // thread runs task.
            task = () -> createConversation(subject, description, email, attachment);
        }
    }

    void createConversation(String subject, String description, String email, attachment.Attachment attachment) {
        // An unfiled newest conversation is reused; when the newest one is already filed, a new
        // one is started, so the form never files into a conversation that has an issue or
        // pre-issue.
        Conversation conversation = getOpenConversation() == null ? getCurrent() : startNewConversation();
        // Every attempt gets a fresh request id, which reaches the row only through the
        // updateConversation that follows a success.
        conversation.requestId = UUID.randomUUID().toString();
        Map<String, String> form = new HashMap<>();
        form.put("title", subject);
        form.put("message_text", description);
        form.put("issue_type", "issue");
        form.put("request_id", conversation.requestId);
        form.put("email", email);
        // The configured metadata map, when set, is sent as one JSON object text under "meta".
        Map metadata = com.helpshift.support.Support.apiConfig.metadata;
        if (metadata != null) {
            form.put("meta", new JSONObject(metadata).toString());
        }
        try {
            // An attachment with no file path is left out of the form.
            if (attachment != null && attachment.filePath != null) {
                form.put("attachment_name", attachment.fileName);
                form.put("attachment", android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(
                        new java.io.File(attachment.filePath).toPath()), android.util.Base64.NO_WRAP));
            }
            Response response = post("/conversations/", form, conversation);
            if (response.status / 100 != 2) {
                // A non-2xx answer is thrown so that the same catch records it as the form's
                // error.
                throw new IllegalStateException("status " + response.status);
            }
            JSONObject remote = new JSONObject(response.body);
            conversation.issueId = remote.getString("issueId");
            conversation.publishId = remote.optString("publishId");
            conversation.issueType = "issue";
            conversation.state = IssueState.WAITING_FOR_AGENT;
            dao.updateConversation(conversation);
        } catch (RuntimeException | JSONException | java.io.IOException e) {
            com.helpshift.util.LogUtil.error("Helpshift_ConvManager", "Conversation not created", e);
            // The error stays for the form to read, and listeners are told in both outcomes.
            createError = e;
        }
        changed();
    }

    /** The conversations and messages tables. */
    public static class Dao {
        public final AndroidPlatform platform;

        public Dao(AndroidPlatform platform) {
            this.platform = platform;
        }

        private SQLiteDatabase db() {
            // Every Dao method opens the platform helper's writable database through this call.
            return platform.database.helper.getWritableDatabase();
        }

        public synchronized void updateConversation(Conversation conversation) {
            ContentValues values = new ContentValues();
            // The columns that queries filter on sit next to the full JSON in data; authorId is
            // stored only as the profile_id column.
            values.put("profile_id", conversation.authorId);
            values.put("issue_id", conversation.issueId);
            values.put("request_id", conversation.requestId);
            values.put("data", json(conversation).toString());
            if (conversation.localId == null) {
                // The new row id becomes both localId and conversationId, so sorting by either
                // follows creation order.
                conversation.localId = db().insert("conversations", null, values);
                conversation.conversationId = conversation.localId;
            } else {
                db().update("conversations", values, "local_id = ?", new String[]{String.valueOf(conversation.localId)});
            }
        }

        public synchronized void insertOrUpdateMessage(ChatItem message) {
            ContentValues values = new ContentValues();
            // server_id and from_agent are columns for lookups and unreadCount;
            // conversation_local_id is null for items that are not a MessageWithStatus.
            values.put("conversation_local_id", message instanceof MessageWithStatus ? ((MessageWithStatus) message).conversationLocalId : null);
            values.put("server_id", message.serverId);
            values.put("from_agent", message.fromAgent);
            values.put("data", json(message).toString());
            if (message.localId == null) {
                message.localId = db().insert("messages", null, values);
            } else {
                db().update("messages", values, "local_id = ?", new String[]{String.valueOf(message.localId)});
            }
        }

        public synchronized List<Conversation> conversations(String profileId) {
            List<Conversation> list = new ArrayList<>();
            // A null profile needs IS NULL, because = ? never matches NULL in SQL; rows come in
            // local_id order.
            try (Cursor cursor = db().query("conversations", new String[]{"local_id", "data"},
                    profileId == null ? "profile_id IS NULL" : "profile_id = ?",
                    profileId == null ? null : new String[]{profileId}, null, null, "local_id")) {
                while (cursor.moveToNext()) {
                    Conversation conversation = conversation(new JSONObject(cursor.getString(1)));
                    // The ids and owner come from the row and the query, since the stored JSON
                    // holds none of them.
                    conversation.localId = cursor.getLong(0);
                    conversation.conversationId = conversation.localId;
                    conversation.authorId = profileId;
                    // Each conversation loads all its messages, so every call reads the profile's
                    // whole history.
                    conversation.items.addAll(messages(conversation.localId));
                    list.add(conversation);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        // the user's conversation with this issue id or creation request
        public synchronized Conversation find(String profileId, String issueId, String requestId) {
            for (Conversation conversation : conversations(profileId)) {
                // Either key is enough, and a null argument never matches; for example, requestId
                // "r1" finds the conversation whose creation sent r1, even before it has the issue
                // id.
                if (issueId != null && issueId.equals(conversation.issueId)
                        || requestId != null && requestId.equals(conversation.requestId)) {
                    return conversation;
                }
            }
            return null;
        }

        public synchronized List<ChatItem> messages(Long conversationLocalId) {
            List<ChatItem> list = new ArrayList<>();
            try (Cursor cursor = db().query("messages", new String[]{"local_id", "data"}, "conversation_local_id = ?",
                    new String[]{String.valueOf(conversationLocalId)}, null, null, "local_id")) {
                while (cursor.moveToNext()) {
                    JSONObject data = new JSONObject(cursor.getString(1));
                    // item() rebuilds each row through BotMessages.kind, so the list holds the
                    // specific row types.
                    ChatItem item = item(data);
                    item.localId = cursor.getLong(0);
                    // The local ids come from the row and the query, since json() stores neither
                    // of them.
                    if (item instanceof MessageWithStatus) {
                        ((MessageWithStatus) item).conversationLocalId = conversationLocalId;
                    } else if (item instanceof app.model.ActionCardMessage) {
                        ((app.model.ActionCardMessage) item).conversationLocalId = conversationLocalId;
                    }
                    list.add(item);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        // the stored message with this server id
        public synchronized ChatItem findMessage(Long conversationLocalId, String serverId) {
            for (ChatItem item : messages(conversationLocalId)) {
                // A null serverId matches nothing.
                if (serverId != null && serverId.equals(item.serverId)) {
                    return item;
                }
            }
            return null;
        }

        // the stored message's payload keeps the path of its downloaded file
        public synchronized void saveFilePath(Long localId, String filePath) {
            String[] id = {String.valueOf(localId)};
            try (Cursor cursor = db().query("messages", new String[]{"data"}, "local_id = ?", id, null, null, null)) {
                // An unknown localId updates nothing.
                if (cursor.moveToFirst()) {
                    JSONObject data = new JSONObject(cursor.getString(0));
                    // The payload is JSON text inside the data JSON, so it is parsed, given
                    // filePath and written back as text; a row without a payload makes getString
                    // throw, which surfaces as IllegalStateException.
                    data.put("payload", new JSONObject(data.getString("payload")).put("filePath", filePath).toString());
                    ContentValues values = new ContentValues();
                    values.put("data", data.toString());
                    db().update("messages", values, "local_id = ?", id);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public synchronized void deleteMessage(Long localId) {
            db().delete("messages", "local_id = ?", new String[]{String.valueOf(localId)});
        }

        public synchronized void markRead(Long conversationLocalId) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            db().update("messages", values, "conversation_local_id = ?", new String[]{String.valueOf(conversationLocalId)});
        }

        // the agents' messages that the user has not seen
        public synchronized int unreadCount(String profileId) {
            try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM messages m JOIN conversations c"
                    + " ON m.conversation_local_id = c.local_id WHERE c.profile_id = ? AND m.from_agent = 1 AND m.read = 0",
                    new String[]{String.valueOf(profileId)})) {
                // COUNT(*) yields one row; 0 is only the fallback when the cursor has none.
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }

        /** A conversation from its JSON (the backend's resource or the stored row). */
        public static Conversation conversation(JSONObject json) throws JSONException {
            Conversation conversation = new Conversation();
            // optString returns empty text for a missing key, so emptyAsNull turns absent ids back
            // into null.
            conversation.issueId = emptyAsNull(json.optString("issueId"));
            conversation.preIssueId = emptyAsNull(json.optString("preIssueId"));
            conversation.issueType = emptyAsNull(json.optString("issueType"));
            conversation.publishId = emptyAsNull(json.optString("publishId"));
            conversation.title = json.optString("title");
            conversation.createdAt = json.optString("createdAt");
            conversation.updatedAt = json.optString("updatedAt");
            conversation.epochCreatedAt = json.optLong("epochCreatedAt");
            conversation.lastUserActivityTime = json.optLong("lastUserActivityTime");
            conversation.requestId = emptyAsNull(json.optString("requestId"));
            // A missing state reads as NEW and a missing csatState as NONE; an unknown name makes
            // valueOf throw IllegalArgumentException.
            conversation.state = IssueState.valueOf(json.optString("state", "NEW"));
            conversation.csatState = CsatState.valueOf(json.optString("csatState", "NONE"));
            conversation.csatRating = json.optInt("csatRating");
            conversation.csatFeedback = json.optString("csatFeedback");
            conversation.redacted = json.optBoolean("redacted");
            conversation.closed = json.optBoolean("closed");
            conversation.autoResolution = json.optBoolean("autoResolution");
            conversation.pendingUserAction = json.optBoolean("pendingUserAction");
            return conversation;
        }

        private static String emptyAsNull(String value) {
            // Blank text and the text "null" both count as absent: "null" becomes null, while "42"
            // stays "42".
            return TextAndViewUtils.isBlank(value) || "null".equals(value) ? null : value;
        }

        public static JSONObject json(Conversation conversation) {
            try {
                // JSONObject.put with a null value removes the key, so null fields are simply
                // absent from the JSON and read back as null.
                return new JSONObject().put("issueId", conversation.issueId).put("preIssueId", conversation.preIssueId)
                        .put("issueType", conversation.issueType).put("publishId", conversation.publishId)
                        .put("title", conversation.title).put("createdAt", conversation.createdAt)
                        .put("updatedAt", conversation.updatedAt).put("epochCreatedAt", conversation.epochCreatedAt)
                        .put("lastUserActivityTime", conversation.lastUserActivityTime)
                        .put("requestId", conversation.requestId).put("state", conversation.state.name())
                        .put("csatState", conversation.csatState.name()).put("csatRating", conversation.csatRating)
                        .put("csatFeedback", conversation.csatFeedback).put("redacted", conversation.redacted)
                        .put("closed", conversation.closed).put("autoResolution", conversation.autoResolution)
                        .put("pendingUserAction", conversation.pendingUserAction);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A message from the backend's resource: the user's or an agent's. */
        public static MessageWithStatus message(JSONObject json) throws JSONException {
            JSONObject author = json.getJSONObject("author");
            // Role "user" makes a UserMessage; the role "bot" gives AuthorType BOT, and any other
            // role gives AGENT.
            boolean user = "user".equals(author.optString("role"));
            Author sender = new Author(author.optString("name"), author.optString("id"),
                    user ? Author.AuthorType.LOCAL_USER
                            : "bot".equals(author.optString("role")) ? Author.AuthorType.BOT : Author.AuthorType.AGENT);
            String body = json.optString("body");
            // epochCreatedAt is required, since getLong throws JSONException without it.
            MessageWithStatus message = user ? new UserMessage(body, json.optString("createdAt"), json.getLong("epochCreatedAt"), sender)
                    : new MessageWithStatus(body, json.optString("createdAt"), json.getLong("epochCreatedAt"), sender);
            message.serverId = emptyAsNull(json.optString("serverId"));
            // Every backend message counts as SENT; item() then replaces this with the stored
            // status.
            message.setStatus(MessageStatus.SENT);
            // The payload keeps its JSON text whatever its shape, so that BotMessages.kind can
            // parse it later.
            message.payload = json.has("payload") ? json.get("payload").toString() : null;
            if (json.optBoolean("redacted")) {
                // A redacted message is marked hidden, which item() turns into a RedactedMessage.
                message.hidden = true;
            }
            return message;
        }

        // a stored row: redacted messages show as RedactedMessage, a rated answer keeps its rating
        private static ChatItem item(JSONObject json) throws JSONException {
            MessageWithStatus message = message(json);
            // A stored row needs its status, which json() writes for every MessageWithStatus.
            message.setStatus(MessageStatus.valueOf(json.getString("status")));
            if (message.hidden) {
                // A hidden message keeps only its server id, time and sender.
                return new RedactedMessage(message.serverId, message.timestamp, message.sender);
            } else if (message instanceof UserMessage) {
                ((UserMessage) message).rating = json.optInt("rating");
            }
            // Last, the payload decides the row type.
            return BotMessages.kind(message);
        }

        public static JSONObject json(ChatItem item) {
            try {
                Author sender = item.sender;
                // A missing sender is stored with empty name and id and the role agent; LOCAL_USER
                // maps to user, BOT to bot and any other type to agent, which message() maps back.
                JSONObject author = new JSONObject().put("name", sender == null ? "" : sender.name)
                        .put("id", sender == null ? "" : sender.id)
                        .put("role", sender == null ? "agent" : sender.role == Author.AuthorType.LOCAL_USER ? "user"
                                : sender.role == Author.AuthorType.BOT ? "bot" : "agent");
                // These are the keys that message() reads, so a stored row and a backend resource
                // parse the same way.
                JSONObject json = new JSONObject().put("serverId", item.serverId).put("body", item.body)
                        .put("createdAt", item.createdAt).put("epochCreatedAt", item.timestamp).put("author", author)
                        .put("redacted", item.hidden);
                if (item instanceof MessageWithStatus) {
                    json.put("status", ((MessageWithStatus) item).status.name()).put("payload", ((MessageWithStatus) item).payload);
                }
                if (item instanceof UserMessage) {
                    json.put("rating", ((UserMessage) item).rating);
                }
                return json;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
