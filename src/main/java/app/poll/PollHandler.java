/*
 * Bundles several unrelated roles in one class: sending form requests with retries, merging polled
 * conversation data, reacting to poll changes, keeping route etags, idempotent entries and a
 * server time delta in a key-value store, choosing widget and footer states from SDK settings, and
 * saving redaction info. Each constructor fixes `kind` and puts whatever objects that role needs
 * into the untyped `owner` and `payload` fields. Methods cast those fields back to the expected
 * types, so a method only works on an instance built by the matching constructor. Poll callbacks
 * move data from merged conversations into the conversation manager, and `createPreissue` either
 * redirects a reply or builds and sends one itself.
 */
package app.poll;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import account.UserAccount;
import app.util.TextAndViewUtils;
import callback.PollerCallback;
import app.util.CollectionUtils;
import com.helpshift.common.exception.RootAPIException;
import conversation.Conversation;
import app.csat.CsatState;
import domain.Domain;
import http.Header;
import http.Response;
import http.ServerTimeProvider;
import inbox.ConversationInboxDao;
import app.conversation2.ConversationController;
import manager.ConversationManager;
import manager.SendMessageTask;
import app.model.ActionCardMessage;
import app.model.Author;
import app.model.BaseIssue;
import app.model.ChatItem;
import messages.ChatMessage;
import messages.ConversationFooterState;
import messages.ConversationMessage;
import netstore.NetworkDatabase;
import network.Network;
import persistence.RedactionDao;
import persistence.Storage;
import platform.AndroidConversationInboxDao;
import platform.AndroidPlatform;
import platform.Platform;
import poller.PollChangeListener;
import redaction.RedactionState;
import redaction.RedactionType;
import rules.ConversationRules;
import settings.SdkConfig;
import state.InputState;
import state.IssueState;
import store.KeyValueStore;
import text.Strings;
import app.time.TimeUtils;
import ui.ConfirmationWidget;
import ui.FooterWidget;
import ui.ReplyFieldState;
import ui.ReplyWidget;
import ui.TextFieldState;
import userdb.UserDatabase;
import viewmodel.ConversationViewModel;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces are served by different kinds: `makeRequest` uses `kind` to pick the
 * retry rule, `getServerTimeDelta` needs a key-value store as payload, and the poll callbacks need
 * a manager as owner and a poll listener as payload.
 */
public class PollHandler implements Network, ServerTimeProvider, PollChangeListener {

    // Selects which of the combined behaviours this instance provides.
    public final int kind;
    /**
     * Holds the role's main collaborator, such as the SDK config, the conversation manager, the
     * network, a platform, a database or a map. Each method casts it without checking.
     */
    public Object owner;
    /**
     * Holds the role's second collaborator, such as a key-value store, a view model, a poll
     * listener, a platform, a domain or a map. A method called on the wrong kind fails with a
     * ClassCastException.
     */
    public Object payload;

    /**
     * The store keeps one map per key under "idempotent_" plus the key. For example, key "send"
     * and field "m1" read entry "m1" of the map stored as "idempotent_send". Returns null when
     * that map was never stored.
     */
    public String getIdempotentField(String key, String field) {
        Object entry = ((KeyValueStore) payload).get("idempotent_" + key);
        if (entry == null) {
            return null;
        }
        return (String) ((HashMap) entry).get(field);
    }

    /**
     * Pre-decrementing from size means the first item checked is the last one, so the result is
     * the newest ChatMessage. An empty list, or one with no ChatMessage, returns null.
     */
    public ChatMessage findLastPreissue(List<ChatItem> messages) {
        int index = messages.size();
        while (--index >= 0) {
            ChatItem item = messages.get(index);
            if (item instanceof ChatMessage) {
                return (ChatMessage) item;
            }
        }
        return null;
    }

    /**
     * All three checks must pass: the SDK allows attachments, the reply field is blank, and the
     * view model has not blocked attachments.
     */
    public boolean isAttachmentAllowed(ReplyFieldState field) {
        return isAttachmentsEnabled() && TextAndViewUtils.isBlank(field.getText())
                && !((ConversationViewModel) payload).attachmentBlocked;
    }

    /**
     * True only when `last` is set and `end` is either unset or strictly smaller. For example,
     * last=5 and end=3 gives true, last=5 with no end gives true, and no last gives false.
     */
    public boolean isBefore(Long last, Long end) {
        return last != null && (end == null || end < last);
    }

    /**
     * Full privacy wins over every other flag. Otherwise "requireNameAndEmail" alone is enough,
     * and failing that both "profileFormEnable" and "requireEmail" must be set.
     */
    public boolean isUserInfoRequired() {
        if (((SdkConfig) owner).getBoolean("fullPrivacy")) {
            return false;
        }
        if (((SdkConfig) owner).getBoolean("requireNameAndEmail")) {
            return true;
        }
        return ((SdkConfig) owner).getBoolean("profileFormEnable") && ((SdkConfig) owner).getBoolean("requireEmail");
    }

    /**
     * When both name and email are required and hidden, the form is needed while either field is
     * empty, even if "profileFormEnable" is off.
     */
    public boolean isProfileFormRequired(TextFieldState name, TextFieldState email) {
        boolean fullPrivacy = ((SdkConfig) owner).getBoolean("fullPrivacy");
        if (fullPrivacy) {
            return false;
        }
        boolean profileFormEnabled = ((SdkConfig) owner).getBoolean("profileFormEnable");
        boolean hideNameAndEmail = ((SdkConfig) owner).getBoolean("hideNameAndEmail");
        boolean hasName = name.getText().length() > 0;
        boolean hasEmail = email.getText().length() > 0;
        if (((SdkConfig) owner).getBoolean("requireNameAndEmail") && hideNameAndEmail) {
            return !hasName || !hasEmail;
        }
        // Because && binds tighter than ||, this reads as: form enabled and (not hidden, or email
        // required but empty, or name empty). Example: enabled, hidden, email not required, name
        // "Ann" gives false.
        return profileFormEnabled
                && (!hideNameAndEmail || ((SdkConfig) owner).getBoolean("requireEmail") && !hasEmail || !hasName);
    }

    /**
     * True only when `second` is set and `first` is either unset or strictly larger. For example,
     * first=null and second=4 gives true, and first=4 and second=4 gives false.
     */
    public boolean isAfter(Long first, Long second) {
        return second != null && (first == null || first > second);
    }

    /**
     * Resends the request on a status it can correct, spending one retry per resend. Kind 14
     * handles 413 by dropping custom data. Every other kind handles 422 by correcting the clock.
     * Any other status, including 413 outside kind 14, is returned unchanged.
     */
    public Response sendWithRetry(androidx.viewpager2.widget.FormRequest request, int retries) {
        switch (kind) {
            case 14:
                {
                    Response response = ((Network) owner).makeRequest(request);
                    if (response.status == 413) {
                        if (retries <= 0) {
                            throw RootAPIException.wrap(null,
                                    com.helpshift.common.exception.NetworkError.ENTITY_TOO_LARGE_RETRIES_EXHAUSTED);
                        }
                        // The copy keeps the caller's request form intact while the custom meta
                        // and custom fields are removed for the smaller resend.
                        HashMap map = new HashMap<>(request.form);
                        stripCustomFields(map);
                        response = sendWithRetry(new androidx.viewpager2.widget.FormRequest(map), retries - 1);
                    }
                    return response;
                }
            default:
                {
                    Response response = ((Network) owner).makeRequest(request);
                    // A 422 is treated as a rejected timestamp. The server's epoch header is used
                    // to store a new offset before the identical request is sent again.
                    if (response.status == 422) {
                        if (retries == 0) {
                            throw RootAPIException.wrap(null,
                                    com.helpshift.common.exception.NetworkError.TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED);
                        }
                        int remaining = retries - 1;
                        // The header name must match exactly, including case, and the first match
                        // wins.
                        String serverEpoch = findValueByKey(response.headers, "HS-UEpoch");
                        if (serverEpoch != null) {
                            ServerTimeProvider timeProvider = (ServerTimeProvider) this.payload;
                            // Both values are in seconds. For example, a header of "1000.5"
                            // against a local clock of 1000.0 s stores a delta of 0.5.
                            Double serverSeconds = Double.parseDouble(serverEpoch);
                            double now = System.currentTimeMillis();
                            Double localSeconds = now / 1000.0;
                            float delta = (float) (serverSeconds - localSeconds);
                            ((PollHandler) timeProvider).setServerTimeDelta(delta);
                        }
                        // The resend happens even when the header is missing, so the retry is
                        // spent without a clock correction.
                        response = sendWithRetry(new androidx.viewpager2.widget.FormRequest(request), remaining);
                    }
                    return response;
                }
        }
    }

    /**
     * Copies identity and timestamp fields from the server copy without conditions. The status
     * message and request id are only copied when the server sends them, so a blank remote value
     * never erases a local one. The state is then chosen from both sides.
     */
    public void mergeProperties(Conversation local, Conversation remote) {
        com.helpshift.util.LogUtil.debug("HS_PollConvDataMerger", "Merging conversation properties", null, null);
        local.issueId = remote.issueId;
        local.preIssueId = remote.preIssueId;
        local.issueType = remote.issueType;
        local.title = remote.title;
        local.publishId = remote.publishId;
        local.createdAt = remote.createdAt;
        local.updatedAt = remote.updatedAt;
        local.lastUserActivityTime = remote.lastUserActivityTime;
        local.epochCreatedAt = remote.epochCreatedAt;
        local.closed = remote.closed;
        local.autoResolution = remote.autoResolution;
        String statusMessage = remote.statusMessage;
        if (statusMessage != null) {
            local.statusMessage = statusMessage;
        }
        if (!TextAndViewUtils.isBlank(remote.requestId)) {
            local.requestId = remote.requestId;
        }
        IssueState localState = local.state;
        IssueState remoteState = remote.state;
        String remoteType = remote.issueType;
        // Closed always wins. Under auto resolution, only a preissue that asks for resolution is
        // turned into accepted. Every other remote state is taken as it is.
        if (remote.closed) {
            remoteState = IssueState.CLOSED;
        } else if (remote.autoResolution) {
            if (remoteState == IssueState.RESOLUTION_REQUESTED && "preissue".equals(remoteType)) {
                remoteState = IssueState.RESOLUTION_ACCEPTED;
            }
        } else {
            // For an issue asking for resolution, a local accepted, expired or rejected answer is
            // kept. Otherwise an expired request becomes expired. If the resolution question is
            // off, the request counts as accepted. If the question is on, it stays requested.
            if (remoteState == IssueState.RESOLUTION_REQUESTED) {
                if ("preissue".equals(remoteType)) {
                    remoteState = IssueState.RESOLUTION_ACCEPTED;
                } else {
                    IssueState accepted = IssueState.RESOLUTION_ACCEPTED;
                    if (localState != accepted) {
                        IssueState expired = IssueState.RESOLUTION_EXPIRED;
                        if (localState != expired) {
                            // This expiry check runs before the rejected check, so a locally
                            // rejected issue whose request has expired moves to expired rather
                            // than staying rejected.
                            if (ConversationRules.isResolutionExpired((Platform) payload, remote)) {
                                remoteState = expired;
                            } else if (localState != IssueState.RESOLUTION_REJECTED) {
                                if (!((SdkConfig) owner).isResolutionQuestionEnabled()) {
                                    remoteState = accepted;
                                }
                            } else {
                                remoteState = localState;
                            }
                        } else {
                            remoteState = localState;
                        }
                    } else {
                        remoteState = localState;
                    }
                }
            }
            com.helpshift.util.LogUtil.debug("HS_PollConvDataMerger",
                    "Updating conversation state from " + localState + " to: " + remoteState, null, null);
        }
        local.state = remoteState;
    }

    /**
     * The rating and feedback are always copied. A submitted-and-synced CSAT from the server wins.
     * Otherwise the local CSAT is only changed when the rules find it expired, and it is left
     * alone in every other case.
     */
    public void mergeStatus(Conversation local, Conversation remote) {
        local.redacted = remote.redacted;
        local.csatRating = remote.csatRating;
        local.csatFeedback = remote.csatFeedback;
        CsatState remoteCsatState = remote.csatState;
        if (remoteCsatState == CsatState.SUBMITTED_SYNCED) {
            local.csatState = remoteCsatState;
        } else if (ConversationRules.isCsatExpired((Platform) payload, local)) {
            local.csatState = CsatState.EXPIRED;
        }
    }

    /**
     * Needs a Platform payload and an SdkConfig owner, as the kind 19 constructor sets. CSAT and
     * redaction status are only merged when the server copy is a full issue.
     */
    public void merge(Conversation local, Conversation remote) {
        if (shouldMerge(local.issueType, remote.issueType)) {
            mergeProperties(local, remote);
            if (!remote.isPreissue()) {
                mergeStatus(local, remote);
            }
        }
    }

    /**
     * A rating the user already submitted and synced is never overwritten by a server expiry.
     */
    public void onConversationExpired(Conversation local, Conversation remote) {
        if (remote.csatState == CsatState.EXPIRED && local.csatState != CsatState.SUBMITTED_SYNCED) {
            ((ConversationManager) owner).markCsatExpired(remote);
        }
    }

    public void onInboxPreissue(Conversation conversation) {
        com.helpshift.util.LogUtil.debug("HS_DBPollChangeListener",
                "Preissue creation skipped, issue created directly - idempotent case.", null, null);
        ((ConversationManager) owner).onIssueCreated(conversation);
    }

    /**
     * The sync time is stamped before the manager sees the conversation, so the manager gets the
     * current time with it.
     */
    public void onPreissueCreated(Conversation conversation) {
        com.helpshift.util.LogUtil.debug("HS_DBPollChangeListener", "Preissue created from poller response", null, null);
        ConversationManager manager = (ConversationManager) owner;
        conversation.lastSyncedAt = System.currentTimeMillis();
        manager.onPreissueCreated(conversation);
    }

    /**
     * COMPLETED_ISSUE_CREATED finishes issue creation. RESOLUTION_ACCEPTED only runs acceptance
     * for a local, active, full issue, but refreshes in every case. Expired, rejected and closed
     * states each refresh. The resolution UI is notified after any state change.
     */
    public void onStateChanged(Conversation local, Conversation remote) {
        IssueState newState = remote.state;
        com.helpshift.util.LogUtil.debug("HS_DBPollChangeListener",
                new StringBuilder("State changed for issue from ").append(local.state).append(" to: ")
                .append(newState).toString(), null, null);
        if (newState == IssueState.COMPLETED_ISSUE_CREATED) {
            ((ConversationManager) owner).onIssueCreated(remote);
        } else if (newState == IssueState.RESOLUTION_ACCEPTED) {
            if (local.isActive() && !local.isPreissue()) {
                ((ConversationManager) owner).acceptResolution(remote);
            }
            ((ConversationManager) owner).refreshState(remote);
        } else if (newState == IssueState.RESOLUTION_EXPIRED) {
            ((ConversationManager) owner).expireResolution(remote);
            ((ConversationManager) owner).refreshState(remote);
        } else if (newState == IssueState.REJECTED || newState == IssueState.CLOSED) {
            ((ConversationManager) owner).refreshState(remote);
        }
        notifyResolutionChange(local, remote);
    }

    /**
     * Fills two maps: `owner` maps server id to item, and `payload` maps the value the
     * controller's id map holds for an item's local id (as a string) to that item. Both maps must
     * already exist, and a null or empty list leaves them empty.
     */
    public void populateMessageMaps(PollerCallback callback, Conversation conversation, List<ChatItem> messages) {
        if (CollectionUtils.isNullOrEmpty(messages)) {
            return;
        }
        Map idMap = ((ConversationViewModel.PollListener) callback).outer.controller.getMessageIdMap(conversation);
        for (ChatItem item : messages) {
            if (!TextAndViewUtils.isBlank(item.serverId)) {
                ((Map) owner).put(item.serverId, item);
            }
            Long localId = item.localId;
            if (localId != null) {
                String key = String.valueOf(localId);
                // Items whose local id is not in the controller's map, or when there is no map,
                // are left out of the payload map.
                if (idMap != null && idMap.containsKey(key)) {
                    ((Map) payload).put(idMap.get(key), item);
                }
            }
        }
    }

    /**
     * Removes "custom_meta" from the JSON in the "meta" entry and drops "custom_fields". This is
     * how an entity-too-large request is shrunk before it is resent.
     */
    public void stripCustomFields(Map<String, String> map) {
        String meta = map.get("meta");
        try {
            JSONObject object = new JSONObject(meta);
            object.remove("custom_meta");
            meta = object.toString();
        } catch (JSONException e) {
            // Meta that is not valid JSON is sent unchanged.
        }
        // The entry is written back in both cases, so meta that is not JSON stays as it was.
        map.put("meta", meta);
        map.remove("custom_fields");
    }

    /**
     * The map is read from the underlying storage but written through the store. It is only
     * written again when the route was actually present, so a missing route causes no write.
     */
    public void removeRouteEtag(String route) {
        if (route == null) {
            return;
        }
        Object entry = ((Storage) ((KeyValueStore) payload).storage).get("route_etag_map");
        if (entry != null) {
            HashMap map = (HashMap) entry;
            if (map.containsKey(route)) {
                map.remove(route);
                ((KeyValueStore) payload).set("route_etag_map", map);
            }
        }
    }

    /**
     * Saves the reply field's input state under the current user's local id through the inbox DAO,
     * so the state can be found again for that user.
     */
    public void persistStatus(ReplyFieldState field) {
        ConversationViewModel viewModel = (ConversationViewModel) this.payload;
        InputState inputState = field.inputState;
        ConversationInboxDao inboxDao = viewModel.inboxDao;
        long userLocalId = viewModel.user.localId;
        ((AndroidConversationInboxDao) inboxDao).saveInputState(userLocalId, inputState);
    }

    /**
     * The first call creates the map. A later call for the same route replaces that route's etag.
     */
    public void putRouteEtag(String route, String etag) {
        Object entry = ((Storage) ((KeyValueStore) payload).storage).get("route_etag_map");
        HashMap map;
        if (entry == null) {
            map = new HashMap<>();
        } else {
            map = (HashMap) entry;
        }
        map.put(route, etag);
        ((KeyValueStore) payload).set("route_etag_map", map);
    }

    /**
     * The delta is stored in seconds, and the log clock gets it in milliseconds. For example, 0.5
     * becomes an offset of 500.
     */
    public void setServerTimeDelta(float delta) {
        ((KeyValueStore) payload).set("server_time_delta", delta);
        com.helpshift.util.LogUtil.logConfig.timeOffsetMillis = (long) (delta * 1000L);
    }

    /**
     * Shown only for a conversation that is not redacted and not auto-resolved, that is waiting
     * for a resolution answer, while the SDK asks the resolution question.
     */
    public void setEnabledForResolution(ConfirmationWidget widget, Conversation conversation) {
        widget.setVisible(!conversation.redacted && !conversation.autoResolution
                && conversation.state == IssueState.RESOLUTION_REQUESTED
                && ((SdkConfig) owner).isResolutionQuestionEnabled());
    }

    /**
     * A state change is handled before the rating state. The request id branch fires only when the
     * remote carries the request id this poll waits for and the local issue id is blank. A
     * remote preissue then goes through onPreissueCreated, and anything else is treated as an
     * issue created directly.
     */
    @Override
    public void onConversationUpdated(Conversation local, Conversation remote) {
        com.helpshift.util.LogUtil.debug("HS_DBPollChangeListener", "onConversationUpdated called", null, null);
        // The state change, the CSAT change and the request id match are checked separately, so a
        // single update can trigger all three.
        if (local.state != remote.state) {
            onStateChanged(local, remote);
        }
        if (local.csatState != remote.csatState) {
            onConversationExpired(local, remote);
        }
        String requestId = ((ConversationViewModel.PollListener) payload).getRequestId();
        if (TextAndViewUtils.isBlank(local.issueId) && requestId != null
                && requestId.equals(remote.requestId)) {
            if (remote.isPreissue()) {
                onPreissueCreated(remote);
            } else {
                onInboxPreissue(remote);
            }
        }
    }

    /**
     * Checks from the top in order: redacted, then accepted or expired (rating or start new),
     * rejected, archived, and a resolution question still open. After those come resolution
     * rejected, closed and author mismatch. Any other state leaves NONE.
     */
    public void showStateMessage(FooterWidget footer, Conversation conversation, boolean issueType) {
        ConversationFooterState footerState = ConversationFooterState.NONE;
        if (conversation.redacted) {
            footerState = ConversationFooterState.REDACTED_STATE;
        } else {
            IssueState state = conversation.state;
            if (state != IssueState.RESOLUTION_ACCEPTED && state != IssueState.RESOLUTION_EXPIRED) {
                if (state == IssueState.REJECTED) {
                    footerState = ConversationFooterState.REJECTED_MESSAGE;
                } else if (state == IssueState.ARCHIVED) {
                    footerState = ConversationFooterState.ARCHIVAL_MESSAGE;
                } else if (state == IssueState.RESOLUTION_REQUESTED
                        && ((SdkConfig) owner).isResolutionQuestionEnabled() && !conversation.autoResolution) {
                    footerState = ConversationFooterState.CONVERSATION_ENDED_MESSAGE;
                } else {
                    IssueState currentState = conversation.state;
                    // With a rejected resolution, the footer only changes when `issueType` is
                    // false. When it is true the footer stays NONE and `setRatingEnabled` keeps
                    // the reply widget visible.
                    if (currentState == IssueState.RESOLUTION_REJECTED) {
                        if (!issueType) {
                            footerState = ((ConversationViewModel) payload).controller.shouldShowCsat(conversation)
                                    ? ConversationFooterState.CSAT_RATING
                                    : ConversationFooterState.START_NEW_CONVERSATION;
                        }
                    } else if (currentState == IssueState.CLOSED) {
                        footerState = ConversationFooterState.START_NEW_CONVERSATION;
                    } else if (currentState == IssueState.AUTHOR_MISMATCH) {
                        footerState = ConversationFooterState.AUTHOR_MISMATCH;
                    }
                }
            } else {
                footerState = ((ConversationViewModel) payload).controller.shouldShowCsat(conversation)
                        ? ConversationFooterState.CSAT_RATING
                        : ConversationFooterState.START_NEW_CONVERSATION;
            }
        }
        footer.setState(footerState);
    }

    /**
     * Always writes the PENDING state for the user, inserting a row the first time and updating it
     * after that. Both state and type are stored as enum ordinals, so reordering either enum
     * changes what stored rows mean.
     */
    public void saveRedactionInfo(UserAccount user, RedactionType redactionType) {
        long userLocalId = user.localId;
        RedactionState redactionState = RedactionState.PENDING;
        RedactionDao redactionDao = ((AndroidPlatform) owner).getRedactionDao();
        if (redactionDao.find(user.localId) == null) {
            UserDatabase database = (UserDatabase) redactionDao.database;
            // Writes are done while holding the database object. A failed insert or update is only
            // logged, so the caller is never told about it.
            synchronized (database) {
                try {
                    SQLiteDatabase writableDatabase = database.helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("user_local_id", Long.valueOf(userLocalId));
                    values.put("redaction_state", Integer.valueOf(redactionState.ordinal()));
                    values.put("redaction_type", Integer.valueOf(redactionType.ordinal()));
                    writableDatabase.insert("redaction_info_table", null, values);
                } catch (Exception e) {
                    com.helpshift.util.LogUtil.error("Helpshift_UserDB", "Error in inserting redaction info of the user", e);
                }
            }
        } else {
            UserDatabase database = (UserDatabase) redactionDao.database;
            synchronized (database) {
                try {
                    SQLiteDatabase writableDatabase = database.helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("user_local_id", Long.valueOf(userLocalId));
                    values.put("redaction_state", Integer.valueOf(redactionState.ordinal()));
                    values.put("redaction_type", Integer.valueOf(redactionType.ordinal()));
                    writableDatabase.update("redaction_info_table", values, "user_local_id = ?",
                            new String[]{String.valueOf(userLocalId)});
                } catch (Exception e) {
                    com.helpshift.util.LogUtil.error("Helpshift_UserDB", "Error in updating redaction detail", e);
                }
            }
        }
    }

    /**
     * Only updated issue items and action cards are passed on. The manager is still called when
     * nothing qualifies, in which case it gets an empty list.
     */
    @Override
    public void onMessagesUpdated(List<ChatItem> oldMessages, List<ChatItem> updatedMessages) {
        com.helpshift.util.LogUtil.debug("HS_DBPollChangeListener",
                new StringBuilder("onMessagesUpdated called with size: ").append(updatedMessages.size())
                .toString(), null, null);
        ArrayList<ChatItem> changed = new ArrayList<>();
        for (ChatItem item : updatedMessages) {
            if (item.updated) {
                if (item instanceof BaseIssue) {
                    changed.add(item);
                    continue;
                }
                if (item instanceof ActionCardMessage) {
                    changed.add(item);
                }
            }
        }
        ((ConversationManager) owner).refreshMessages(changed);
    }

    /**
     * Visible for any active conversation that is not redacted. For a rejected resolution it is
     * only visible when `issueType` is true.
     */
    public void setRatingEnabled(ReplyWidget widget, Conversation conversation, boolean issueType) {
        widget.setVisible(!conversation.redacted
                && (conversation.isActive() || conversation.state == IssueState.RESOLUTION_REJECTED && issueType));
    }

    @Override
    public float getServerTimeDelta() {
        KeyValueStore store = (KeyValueStore) this.payload;
        Float fallback = 0.0F;
        Object value = ((Storage) store.storage).get("server_time_delta");
        return value != null ? (Float) value : fallback;
    }

    @Override
    public Response makeRequest(androidx.viewpager2.widget.FormRequest request) {
        switch (kind) {
            case 14:
                return sendWithRetry(request, 1);
            default:
                return sendWithRetry(request, 3);
        }
    }

    @Override
    public void onMessagesAdded(Conversation conversation, List<ChatItem> messages) {
        if (CollectionUtils.isNullOrEmpty(messages)) {
            return;
        }
        com.helpshift.util.LogUtil.debug("HS_DBPollChangeListener",
                new StringBuilder("onMessagesAdded called with size: ").append(messages.size()).toString(),
                null, null);
        ChatItem last = messages.get(messages.size() - 1);
        if (last instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) last;
            if (!message.processed) {
                createPreissue(conversation, message);
            }
        } else if (conversation.autoResolution && conversation.state == IssueState.RESOLUTION_REQUESTED) {
            ChatMessage message = findLastPreissue(messages);
            if (message != null && !message.processed) {
                createPreissue(conversation, message);
            }
        }
    }

    /**
     * Only a local issue against a remote preissue blocks merging. Null or other types always
     * merge.
     */
    public boolean shouldMerge(String localType, String remoteType) {
        if ("issue".equals(localType) && "preissue".equals(remoteType)) {
            com.helpshift.util.LogUtil.debug("HS_PollConvDataMerger",
                    "Not merging conversation data since remote type is preissue and local type is issue", null, null);
            return false;
        }
        return true;
    }

    /**
     * Nothing is done while a visible controller is showing the conversation. The first flag is
     * true only when a local active conversation moved into a resolution state. Otherwise an
     * active remote conversation is updated with the first flag false.
     */
    public void notifyResolutionChange(Conversation local, Conversation remote) {
        ConversationController controller =
                ((ConversationViewModel.PollListener) payload).getController();
        if (controller != null && controller.isVisible()) {
            return;
        }
        IssueState newState = remote.state;
        if (local.isActive() && (newState == IssueState.RESOLUTION_REQUESTED
                || newState == IssueState.RESOLUTION_ACCEPTED
                || newState == IssueState.RESOLUTION_REJECTED || newState == IssueState.RESOLUTION_EXPIRED)) {
            ((ConversationManager) owner).updateResolutionUi(remote, true, true);
        } else if (remote.isActive()) {
            ((ConversationManager) owner).updateResolutionUi(remote, false, true);
        }
    }

    /**
     * The reply is redirected when the view is in mode 1, when the active conversation is a
     * preissue, or when the conversation is closed or (in mode 2) had its resolution rejected. A
     * reply is also redirected when the active issue came from another preissue. Codes 1 to 4 tell
     * these cases apart for the manager.
     */
    public void createPreissue(Conversation conversation, ChatMessage message) {
        Conversation active = ((ConversationViewModel.PollListener) payload).outer
                .getActiveConversation();
        int mode = ((ConversationViewModel.PollListener) payload).outer.mode;
        String activePreIssueId;
        boolean activeIsPreissue;
        if (active != null) {
            if (active.isPreissue()) {
                activePreIssueId = null;
                activeIsPreissue = true;
            } else {
                activePreIssueId = active.preIssueId;
                activeIsPreissue = false;
            }
        } else {
            activePreIssueId = null;
            activeIsPreissue = false;
        }
        ConversationManager manager = (ConversationManager) owner;
        if (mode == 1) {
            manager.redirectReply(conversation, 1, null, message.serverId);
        } else if (activeIsPreissue) {
            manager.redirectReply(conversation, 4, null, message.serverId);
        } else if (!ConversationRules.isClosedState(conversation.state)
                && (conversation.state != IssueState.RESOLUTION_REJECTED || mode != 2)) {
            // Example: the active issue has preIssueId "p1" and this conversation has "p2", so the
            // reply goes to code 2 with "p1". With matching ids, or with no active issue, the
            // reply is sent here.
            if (activePreIssueId != null && !activePreIssueId.equals(conversation.preIssueId)) {
                manager.redirectReply(conversation, 2, activePreIssueId, message.serverId);
            } else {
                // The conversation is moved to waiting for an agent and saved before the reply
                // exists, so the saved state already shows the send.
                conversation.state = IssueState.WAITING_FOR_AGENT;
                conversation.pendingUserAction = false;
                manager.dao.updateConversation(conversation);
                com.helpshift.util.Pair<String, Long> timestamp = TimeUtils.getCurrentTimestamp(manager.platform);
                String createdAt = timestamp.first;
                long epochTime = timestamp.second;
                Author author = new Author("mobile", "", Author.Role.LOCAL_USER);
                // The reply is authored by the local user and carries the answered message's
                // server id, which links the two.
                ConversationMessage reply = new ConversationMessage(null, createdAt, epochTime, author,
                        message.serverId, 1);
                reply.conversationLocalId = conversation.localId;
                reply.domain = manager.domain;
                reply.platform = manager.platform;
                manager.dao.insertOrUpdateMessage(reply);
                reply.domain = manager.domain;
                reply.platform = manager.platform;
                reply.addObserver(conversation);
                conversation.messages.add(reply);
                // Marking the message processed and saving it stops `onMessagesAdded` from
                // answering it again on a later poll. The send task runs only after both rows are
                // saved.
                message.setProcessed(true);
                manager.dao.insertOrUpdateMessage(message);
                manager.runInBackground(new SendMessageTask(manager, reply, conversation));
            }
        } else {
            manager.redirectReply(conversation, 3, null, message.serverId);
        }
    }

    /**
     * Drops one field from the map under "idempotent_" plus the key and writes the map back.
     * Nothing is written when the entry is missing or is not a HashMap.
     */
    public void removeIdempotentEntry(String key, String field) {
        String storeKey = Strings.concat("idempotent_", key);
        Object entry = ((KeyValueStore) payload).get(storeKey);
        if (entry instanceof HashMap) {
            HashMap map = (HashMap) entry;
            map.remove(field);
            ((KeyValueStore) payload).set(storeKey, map);
        }
    }

    /**
     * Full privacy turns attachments off whatever the "allowUserAttachments" setting says.
     */
    public boolean isAttachmentsEnabled() {
        return !((SdkConfig) owner).getBoolean("fullPrivacy") && ((SdkConfig) owner).getBoolean("allowUserAttachments");
    }

    /**
     * Returns null when no etag map has been stored or when the route has no entry in it.
     */
    public String getRouteEtag(String route) {
        Object entry = ((Storage) ((KeyValueStore) payload).storage).get("route_etag_map");
        if (entry == null) {
            return null;
        }
        return (String) ((HashMap) entry).get(route);
    }

    /**
     * Headers with a null name are skipped, and null is returned when no header matches.
     */
    public String findValueByKey(List<Header> headers, String key) {
        for (Header header : headers) {
            String name = header.name;
            if (name != null && name.equals(key)) {
                return header.value;
            }
        }
        return null;
    }

    /**
     * Kind 2 starts with a concurrent map as owner, using concurrency level 10, and an empty
     * reference queue as payload.
     */
    public PollHandler() {
        kind = 2;
        owner = new ConcurrentHashMap<>(16, 0.75F, 10);
        payload = new ReferenceQueue<>();
    }

    public PollHandler(Context context) {
        kind = 16;
        this.payload = "Helpshift_HSNwDao";
        NetworkDatabase database;
        // Locking on the class means that only one NetworkDatabase is created for the process,
        // even when threads race to build it. Later calls reuse it and ignore their context.
        synchronized (NetworkDatabase.class) {
            if (NetworkDatabase.instance == null) {
                NetworkDatabase.instance = new NetworkDatabase(context);
            }
            database = NetworkDatabase.instance;
        }
        owner = database;
    }

    public PollHandler(Platform platform, Domain domain) {
        kind = 21;
        owner = platform;
        this.payload = domain;
    }

    /**
     * Kind 15 takes the platform's network metadata as payload; every other kind takes the
     * platform's network store, the server time provider that a 422 answer corrects.
     */
    public PollHandler(Network network, Platform platform, int kind) {
        // Both branches store the same network as owner and differ only in the payload taken from
        // the platform.
        this.kind = kind;
        if (kind != 15) {
            owner = network;
            payload = ((AndroidPlatform) platform).networkStore;
            return;
        }
        owner = network;
        payload = ((AndroidPlatform) platform).getNetworkMetadata();
    }

    /**
     * Kind 17 is the key-value store role used by the etag, idempotent and time delta methods,
     * with an empty set as owner.
     */
    public PollHandler(KeyValueStore store) {
        kind = 17;
        this.payload = store;
        owner = new HashSet<>();
    }

    /**
     * The two maps are created before `populateMessageMaps` runs, because it writes straight into
     * `owner` and `payload`.
     */
    public PollHandler(Conversation conversation, List messages, PollerCallback callback) {
        kind = 20;
        owner = new HashMap<>();
        payload = new HashMap<>();
        populateMessageMaps(callback, conversation, messages);
    }

    /**
     * Kind 19 is the merging role: the platform is used for expiry checks and the config for the
     * resolution question setting.
     */
    public PollHandler(Platform platform, SdkConfig config) {
        kind = 19;
        this.payload = platform;
        owner = config;
    }

    /**
     * Kind 18 is the poll listener role. The manager receives every change, and the callback
     * supplies the awaited request id and the controller.
     */
    public PollHandler(ConversationManager manager, PollerCallback callback) {
        kind = 18;
        owner = manager;
        this.payload = callback;
    }

    /**
     * Kind 22 is the UI role, deciding widget visibility and footer state from the config and the
     * view model.
     */
    public PollHandler(SdkConfig config, ConversationViewModel viewModel) {
        kind = 22;
        owner = config;
        this.payload = viewModel;
    }
}
