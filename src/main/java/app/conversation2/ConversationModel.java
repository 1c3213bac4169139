/*
 * Keeps the ordered list of chat items for one conversation and a cache of participant sessions
 * keyed by id, and derives the separators and grouping flags that sit between items. New batches
 * go through setMessages: visible items are sorted, runs of collapsible items are folded, date and
 * agent items are interleaved, and group flags are computed. An AppendMessagesTask is then posted
 * to put the batch at the front of the list. Single items are placed with insertSorted or removed
 * through a posted task, and each change is repaired locally with updateSeparatorAt followed by
 * computeChangedRange. Day and minute comparisons shift epoch milliseconds by dstOffset.
 */
package app.conversation2;

import app.conversation.ParticipantInfo;
import app.model.AgentNoticeItem;
import app.model.ChatItem;
import app.model.CollapsibleItem;
import app.model.DateMarkerItem;
import app.model.DateMessage;
import app.model.MessageWithStatus;
import app.model.MessageFlags;
import app.model.MessageStatus;
import app.model.MessageType;
import app.model.ScreenshotItem;
import app.model.SeparatorItem;
import app.participation.ParticipationStatus;
import app.util.TextAndViewUtils;
import platform.AppConfig;
import domain.Task;
import dispatch.TaskDispatcher;
import app.time.TimeUtils;
import app.ui.ChatAdapter;
import app.util.CollectionUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

// holds the state of the conversation
public class ConversationModel {

    /**
     * Handed to every date marker, date message and agent notice created here as its config.
     */
    public final AppConfig platform;
    // buffer for chat items
    public List<ChatItem> messages;

    // session cache, maps session ids to participation information
    public Map<Long, ParticipantInfo> sessionCache = new ConcurrentHashMap<>();

    // receives conversation events
    public ConversationListener listener;

    /**
     * Supplies the showConversationInfoScreen setting, receives posted tasks and is handed to each
     * created separator item.
     */
    public final TaskDispatcher dispatcher;
    // local time zone offset, used for minute and day comparisons
    public long dstOffset;

    /**
     * dstOffset is fixed at construction as raw offset plus the DST savings in effect then. Example:
     * 3,600,000 plus 3,600,000 gives 7,200,000 ms in summer, 3,600,000 ms in winter.
     */
    public ConversationModel(AppConfig platform, TaskDispatcher dispatcher) {
        this.platform = platform;
        this.dispatcher = dispatcher;
        // initialise time offset
        TimeZone timeZone = (new GregorianCalendar()).getTimeZone();
        int offset = timeZone.getRawOffset();
        this.dstOffset = offset + (timeZone.inDaylightTime(new Date()) ? timeZone.getDSTSavings() : 0);
    }

    // tells the listener whether any of the messages comes from an agent
    public static void notifyViewUpdated(ConversationModel model, List messages) {
        boolean agentPresent = false;
        // The raw list is cast per element, so an element that is not a ChatItem throws
        // ClassCastException; the scan stops at the first agent item.
        for (ChatItem message : (List<ChatItem>) messages) {
            if (message.fromAgent) {
                agentPresent = true;
                break;
            }
        }
        // Without a listener the scan has no effect.
        if (model.listener != null) {
            if (agentPresent) {
                ((ConversationController) model.listener).onAgentPresent();
            } else {
                ((ConversationController) model.listener).onAgentAbsent();
            }
        }
    }

    // creates a list of items between two chat items
    public final List<SeparatorItem> createItemsBetween(ChatItem prev, ChatItem next, boolean containsUnread, boolean showAgent) {
        // A missing next item, as when AppendMessagesTask finds the model empty, yields an empty
        // list, so nothing is placed after the new batch.
        if (next == null) {
            return new ArrayList<>();
        }
        List<SeparatorItem> list = new ArrayList<>();
        SeparatorItem marker = null;
        // we do not consider the start of the conversation as a session
        boolean differentSession = isDifferentSession(prev, next);
        // isDifferentSession is false when prev is null, so prev is non-null inside this block.
        if (differentSession) {
            ParticipantInfo oldSession = getSession(prev.sessionId);
            // determine whether rejected
            boolean rejected = false;
            // Rejection is only looked up when the previous session is missing from the cache or
            // inactive; a missing session reports UNKNOWN, so it never counts as rejected.
            if (oldSession == null || !oldSession.active) {
                rejected = getStatus(prev) == ParticipationStatus.REJECTED;
            }
            Date timestamp = new Date(next.timestamp);
            marker = createDateMessage(timestamp, rejected);
            // The session-change message carries the new item's session id, not the old one.
            marker.sessionId = next.sessionId;
        }
        if (marker != null) {
            list.add(marker);
        }
        // no further items are added for an active session
        boolean sessionOpen = true;
        // This repeats the session test above, so it is true exactly when a DateMessage was added.
        boolean differentConversation = isDifferentSession(prev, next);
        Date timestamp = new Date(next.timestamp);
        ParticipantInfo session = getSession(next.sessionId);
        // A cached, active session for next turns sessionOpen false, so the result can then hold
        // at most the session-change DateMessage.
        if (session != null && session.active) {
            sessionOpen = false;
        }
        if (sessionOpen) {
            // The unread flag forces header items even within one session; with prev null it is
            // the only way a date marker is produced here.
            if (differentConversation || containsUnread) {
                if (session != null) {
                    // agent info item, only for a named, non-anonymous agent
                    boolean includeInfo = showAgent && !session.anonymous
                            && !TextAndViewUtils.isBlank(session.name);
                    // The notice needs the setting on, a non-anonymous agent and a non-blank name.
                    if (includeInfo) {
                        String name = session.name;
                        Long sessionId = next.sessionId;
                        Date localDate = new Date(timestamp.getTime());
                        String currentTimestamp = TimeUtils.formatter.format(localDate);
                        // The notice's second time value is the formatted time parsed back minus
                        // one millisecond, the same rule date markers use.
                        AgentNoticeItem noticeItem = new AgentNoticeItem(name, currentTimestamp, computeTimestamp(currentTimestamp), containsUnread);
                        noticeItem.dispatcher = dispatcher;
                        noticeItem.config = platform;
                        noticeItem.sessionId = sessionId;
                        noticeItem.sessionId = next.sessionId;
                        list.add(noticeItem);
                        // Once a notice has taken the unread state, the date marker below is
                        // created with false.
                        containsUnread = false;
                    }

                }
                // generate a new date marker
                marker = createDateMarker(timestamp, containsUnread, next.sessionId);
                marker.sessionId = next.sessionId;
                list.add(marker);
            } else if (isDifferentDay(prev, next) && !(next instanceof DateMarkerItem)) {
                // date marker when the day changes
                marker = createDateMarker(timestamp, containsUnread, next.sessionId);
                marker.sessionId = next.sessionId;
                list.add(marker);
            }
        }
        return list;
    }


    /**
     * Two items share a visual group when b has a label, both come from the user or both from an
     * agent, and both fall in the same local minute; user items must also both be sent, agent
     * items must share a sender. Example: with dstOffset 3,600,000, timestamps 120,000 and 179,999
     * both give minute 62, while 180,000 gives 63.
     */
    public final boolean areGrouped(ChatItem a, ChatItem b) {
        if (a == null || b == null) {
            return false;
        }
        // items without a label are never grouped
        if (TextAndViewUtils.isBlank(b.label)) {
            return false;
        }

        // See if the sender details are the same.
        if ((isUserItem(a) && isUserItem(b)) || (a.fromAgent && b.fromAgent)) {
            // If the minutes differ, then grouping is not valid.
            if (((a.timestamp + this.dstOffset) / 60000l) == ((b.timestamp + this.dstOffset) / 60000l)) {
                // If both items are user items, grouping depends on their sent status.
                if (isUserItem(a)) {
                    if (isSent(a) && isSent(b)) {
                        return true;
                    }
                    return false;
                }

                // Agent items are grouped by sender.
                String aGroupKey = a.getSenderKey();
                String bGroupKey = b.getSenderKey();

                // Non-blank ids on both sides decide alone; otherwise the sender keys are
                // compared, with two null keys counting as a match.
                String aId = a.sender.id;
                String bId = b.sender.id;
                if (!TextAndViewUtils.isBlank(aId)
                        && !TextAndViewUtils.isBlank(bId)) {
                    return aId.equals(bId);
                } else if (aGroupKey == null) {
                    return null == bGroupKey;
                } else {
                    return aGroupKey.equals(bGroupKey);
                }
            }
        }
        return false;
    }

    /**
     * Integer division of offset-shifted milliseconds by 86,400,000 gives a local day number.
     * Example: with dstOffset 7,200,000, timestamps 0 and 79,200,000 give days 0 and 1, so they
     * differ although both fall on the same UTC day. A null a returns false; b must not be null.
     */
    public final boolean isDifferentDay(ChatItem a, ChatItem b) {
        // Check if the two items were posted on different days.
        if (a != null) {
            return ((a.timestamp + this.dstOffset) / 86400000l) != ((b.timestamp + this.dstOffset) / 86400000l);
        }
        return false;
    }

    /**
     * A null a counts as the same session, so the first item never opens a session; a.sessionId is
     * compared with equals and must not be null.
     */
    public final boolean isDifferentSession(ChatItem a, ChatItem b) {
        // Check if the two items are part of the same conversation.
        if (a != null) {
            return !a.sessionId.equals(b.sessionId);
        }
        // First item is not relevant.
        return false;
    }

    /**
     * Separators are excluded so they never group as user items.
     */
    public final boolean isUserItem(ChatItem item) {
        return !item.fromAgent && !(item instanceof SeparatorItem);
    }

    /**
     * Only the three user message types and screenshots can count as sent; any other type returns
     * false, which keeps such user items out of groups.
     */
    public final boolean isSent(ChatItem item) {
        MessageType type = item.type;
        if (type == MessageType.USER_TEXT || type == MessageType.USER_RESP_FOR_TEXT_INPUT ||
                type == MessageType.USER_RESP_FOR_OPTION_INPUT) {
            return ((MessageWithStatus) item).status == MessageStatus.SENT;
        } else if (type == MessageType.SCREENSHOT) {
            return ((ScreenshotItem) item).status == MessageStatus.SENT;
        }
        return false;
    }

    /**
     * The display text comes from the shared formatter; the marker's own time is that text parsed
     * back minus one millisecond.
     */
    public final DateMarkerItem createDateMarker(Date date, boolean ended, Long sessionId) {
        Date localDate = new Date(date.getTime());
        String timestamp = TimeUtils.formatter.format(localDate);
        DateMarkerItem dateMarker = new DateMarkerItem(timestamp, computeTimestamp(timestamp), ended);
        dateMarker.dispatcher = this.dispatcher;
        dateMarker.config = this.platform;
        dateMarker.sessionId = sessionId;
        return dateMarker;
    }

    /**
     * Unlike createDateMarker this sets no session id; createItemsBetween assigns it after the
     * call.
     */
    public final DateMessage createDateMessage(Date date, boolean ended) {
        Date localDate = new Date(date.getTime());
        String timestamp = TimeUtils.formatter.format(localDate);
        DateMessage dateMarker = new DateMessage(timestamp, computeTimestamp(timestamp), ended);
        dateMarker.dispatcher = this.dispatcher;
        dateMarker.config = this.platform;
        return dateMarker;
    }

    /**
     * Parses the formatted text back to milliseconds and subtracts one, so the result sits one
     * millisecond before the parsed time.
     */
    public final long computeTimestamp(String currentTimestamp) {
        return TimeUtils.parseMillis(currentTimestamp) - 1l;
    }

    /**
     * A session missing from the cache reports UNKNOWN.
     */
    public final ParticipationStatus getStatus(ChatItem item) {
        ParticipantInfo session = getSession(item.sessionId);
        if (session == null) {
            return ParticipationStatus.UNKNOWN;
        } else {
            return session.status;
        }
    }

    /**
     * Out-of-range indices, including -1, give null, which lets callers probe neighbours at both
     * ends of the list without bounds checks.
     */
    public final ChatItem getItemAt(int index) {
        if (index < 0 || index >= messages.size()) {
            return null;
        }
        return messages.get(index);
    }


    public synchronized ParticipantInfo getSession(long id) {
        return sessionCache.get(id);
    }

    // replaces each run of collapsible items by its last item, which keeps the run's length
    public final synchronized List<ChatItem> collapseGroups(List<ChatItem> items) {
        List<ChatItem> result = new ArrayList<>();
        CollapsibleItem lastCollapsible = null;
        if (CollectionUtils.isEmpty(items)) {
            return result;
        }
        int collapsedCount = 0;
        for (ChatItem currItem : items) {
            // Collapsible items are held back; only the last of each run is kept, and the run
            // length is written into that item object itself. Example: [C1, C2, M, C3] becomes [C2
            // with count 2, M, C3 with count 1].
            if (currItem instanceof CollapsibleItem) {
                collapsedCount += 1;
                lastCollapsible = (CollapsibleItem) currItem;
            } else {
                if (lastCollapsible != null) {
                    lastCollapsible.count = collapsedCount;
                    result.add(lastCollapsible);
                    lastCollapsible = null;
                    collapsedCount = 0;
                }
                result.add(currItem);
            }
        }
        // A run at the end of the input is flushed here.
        if (lastCollapsible != null) {
            lastCollapsible.count = collapsedCount;
            result.add(lastCollapsible);
        }
        return result;
    }

    /**
     * Builds a new list with the items from createItemsBetween placed before each message,
     * chaining each message as prev of the next; the first message is compared with lastOldItem.
     */
    public final synchronized List<ChatItem> withSeparators(List<ChatItem> messages, ChatItem lastOldItem, boolean containsUnread) {
        List<ChatItem> list = new ArrayList<>();
        ChatItem lastNewItem = lastOldItem;
        boolean showAgent = dispatcher.settings.isEnabled("showConversationInfoScreen");
        // The flag is inverted: it is true only when the caller passed false and there is no
        // lastOldItem. Example: setMessages passes null, so false becomes true and the first
        // message gets header items.
        containsUnread = !containsUnread && lastNewItem == null;
        // iterate and add separators before each item
        for (ChatItem item : messages) {
            list.addAll(this.createItemsBetween(lastNewItem, item, containsUnread, showAgent));
            list.add(item);
            lastNewItem = item;
            // Only the first message can receive the unread header.
            containsUnread = false;
        }
        return list;
    }

    /**
     * The list must already be in timestamp order; the new item goes after any items with the same
     * timestamp.
     */
    public void insertSorted(ChatItem message) {
        int size = messages.size();
        int index;

        if (size == 0) {
            index = 0;
        } else {
            int startIndex = 0;
            int lastIndex = size - 1;
            index = findInsertIndex(message.timestamp, startIndex, lastIndex);
            if (index < 0) {
                index = 0;
            } else if (index > size) {
                index = size;
            }
        }
        messages.add(index, message);
        // Separator repair runs before the flag pass, and the changed range is not returned, so
        // MessageUpdateTask follows each call with scheduleRefresh.
        updateSeparatorAt(index);
        computeChangedRange(messages, index - 1, index + 1);
    }


    // we assume length is at least one
    public final int findInsertIndex(long timestamp, int fromIndex, int toIndex) {
        int length = toIndex - fromIndex;
        int mid = fromIndex + (length / 2);
        if (fromIndex == mid) {
            long fromTimestamp = messages.get(fromIndex).timestamp;
            long toTimestamp = messages.get(toIndex).timestamp;
            if (timestamp < fromTimestamp) {
                return fromIndex;
            }
            if (timestamp >= toTimestamp) {
                return toIndex + 1;
            }
            return toIndex;
        } else {
            long messageTimestamp = messages.get(mid).timestamp;
            if (messageTimestamp <= timestamp) {
                return findInsertIndex(timestamp, mid, toIndex);
            } else {
                return findInsertIndex(timestamp, fromIndex, mid);
            }
        }
    }

    // drops a date marker that is no longer followed by a message and adds one where the day changes
    public boolean updateSeparatorAt(int index) {
        boolean separatorChanged = false;
        ChatItem thisItem = getItemAt(index);
        ChatItem nextItem = getItemAt(index + 1);
        // A marker directly before another marker or at the end of the list has no message of its
        // own, so it is removed and index moves back to the item before it.
        if (thisItem instanceof DateMarkerItem && (nextItem == null || nextItem instanceof DateMarkerItem)) {
            messages.remove(index);
            index -= 1;
            separatorChanged = true;
        }
        ChatItem item = this.getItemAt(index);
        ChatItem prev = this.getItemAt(index - 1);
        // No marker is inserted before the first item or in front of an existing marker.
        if (prev == null || item == null || item instanceof DateMarkerItem) {
            return separatorChanged;
        }
        if (this.isDifferentDay(prev, item)) {
            Date timestamp = new Date(item.timestamp);
            // The marker is flagged as ended only for the timestamp -1.
            DateMarkerItem ds = this.createDateMarker(timestamp, item.timestamp == -1l, item.sessionId);
            // Inserting at index pushes item to index + 1. Example: [A on day 1, B on day 2] with
            // index 1 becomes [A, marker, B] and returns true.
            messages.add(index, ds);
            return true;
        }
        return separatorChanged;
    }

    /**
     * Maps the item's place in its group to a flag pair: group top and end gives (true, false),
     * top only gives (true, whether it is a user item), end only gives (false, whether it comes
     * from an agent), middle gives (false, true).
     */
    public final boolean updateFlags(ChatItem item, boolean top, boolean last) {
        MessageFlags oldFlags = item.flags;
        MessageFlags newFlags;
        if (top) {
            if (last) {
                newFlags = new MessageFlags(true, false);
            } else {
                newFlags = new MessageFlags(true, isUserItem(item));
            }
        } else {
            if (last) {
                newFlags = new MessageFlags(false, item.fromAgent);
            } else {
                newFlags = new MessageFlags(false, true);
            }
        }
        // When the pair differs, the existing flags object is changed in place and update() is
        // called, so anything holding item.flags sees the new values; the return value reports
        // whether anything changed.
        if (oldFlags.equals(newFlags)) {
            return false;
        }
        oldFlags.top = newFlags.top;
        oldFlags.bottom = newFlags.bottom;
        oldFlags.update();
        return true;
    }

    // recomputes the group flags in the range and returns the span of changed items, or null
    public synchronized com.helpshift.util.Pair<Integer, Integer> computeChangedRange(List<ChatItem> items, int start, int end) {
        int length = items.size();
        // Clamps the range to the list: start -1 and end 1 on a list of five covers 0..1, and an
        // empty list gives maxIndex -1 and returns null.
        int minIndex = Math.max(start, 0);
        int maxIndex = Math.min(end, length - 1);

        if (maxIndex < minIndex) {
            return null;
        }

        int startChange = -1;
        int endChange = -1;
        int endingPoint = minIndex;

        boolean lastItem = true;
        // The item just before the range is re-flagged too, because whether it ends its group
        // depends on the first item of the range.
        if (minIndex > 0) {
            endingPoint = minIndex - 1;
            ChatItem prevItem = items.get(endingPoint);
            boolean first = false;
            if (endingPoint < 0) {
                first = false;
            } else if (endingPoint == 0) {
                first = true;
            } else {
                ChatItem previous = messages.get(endingPoint);
                ChatItem prevPrevItem = messages.get(endingPoint - 1);
                // The previous item is a group top when it does not group with the item before it.
                first = !areGrouped(prevPrevItem, previous);
            }
            boolean grouped = areGrouped(prevItem, items.get(minIndex));
            if (updateFlags(prevItem, first, !grouped)) {
                startChange = endingPoint;
                endChange = endingPoint;
            }
            // lastItem carries whether the preceding item closed its group, which makes the
            // current item a group top.
            lastItem = !grouped;
        }

        int i = minIndex;
        while (i <= maxIndex) {
            ChatItem item = items.get(i);
            boolean itemChanged;
            // The final item of the list always ends its group.
            if (i == length - 1) {
                itemChanged = updateFlags(item, lastItem, true);
            } else if (areGrouped(item, items.get(i + 1))) {
                itemChanged = updateFlags(item, lastItem, false);
                lastItem = false;
            } else {
                itemChanged = updateFlags(item, lastItem, true);
                lastItem = true;
            }
            // The span runs from the first to the last changed index, so unchanged items between
            // them are included. Example: changes at 2 and 4 give the pair (2, 4).
            if (itemChanged) {
                if (startChange == -1) {
                    startChange = i;
                }
                endChange = i;
            }
            i++;
        }
        if (startChange != -1) {
            return new com.helpshift.util.Pair<>(startChange, endChange);
        }
        return null;
    }

    /**
     * Only visible items are removed, and the removal runs later as a task on the dispatcher, so
     * messages is not yet changed when this returns.
     */
    public void removeMessages(List<ChatItem> items) {
        List<ChatItem> visible = filterVisible(items);
        if (CollectionUtils.isEmpty(visible)) {
            return;
        }
        dispatcher.post(new Task() {

            @Override
            public void execute() {
                boolean update = false;
                for (ChatItem item : visible) {
                    // Items not found in the list are skipped.
                    int index = messages.indexOf(item);
                    if (index == -1) {
                        continue;
                    }
                    update = true;
                    messages.remove(index);
                    // index - 1 is now the item before the removed one; if it is a date marker
                    // left with no message after it, updateSeparatorAt drops it.
                    updateSeparatorAt(index - 1);
                    computeChangedRange(messages, index - 1, index + 1);
                }
                // The view is refreshed and the listener told only when at least one item was
                // removed.
                if (update) {
                    scheduleRefresh();
                    notifyUpdated();
                }
            }
        });
    }

    /**
     * A null collection gives an empty list; input order is kept.
     */
    public final synchronized List<ChatItem> filterVisible(Collection<? extends ChatItem> items) {
        List<ChatItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (ChatItem item : items) {
            if (item.isVisible()) {
                result.add(item);
            }
        }
        return result;
    }

    public void notifyUpdated() {
        if (listener != null) {
            ((ConversationController) listener).onUpdated();
        }
    }

    public void scheduleRefresh() {
        if (listener != null) {
            // With no listener or no adapter handle the refresh is skipped.
            ChatAdapter adapter = (ChatAdapter) ((ConversationController) listener).adapterHandle;
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    public void setMessages(List<ChatItem> items, boolean containsUnread) {
        // An empty batch adds nothing; unless unread content is signalled, a LoadPreviousTask is
        // posted to put header items before the existing first message.
        if (CollectionUtils.isEmpty(items)) {
            if (!containsUnread) {
                // add the header items in front of the existing messages
                dispatcher.post(new LoadPreviousTask(this));
            }
            return;
        }
        List<ChatItem> visible = filterVisible(items);
        // Sorting comes before collapseGroups, so collapsible runs are judged in display order,
        // and separators are built after collapsing so they sit around the kept items.
        Collections.sort(visible, new MessageOrderComparator(this));
        List<ChatItem> collapsed = collapseGroups(visible);
        List<ChatItem> received = withSeparators(collapsed, null, containsUnread);
        // Flags are set on the new list before it is handed over; the returned range is not needed
        // because the whole batch is inserted as new.
        computeChangedRange(received, 0, received.size() - 1);

        // If every item was filtered out, received is empty and nothing is posted.
        if (!CollectionUtils.isEmpty(received)) {
            dispatcher.post(new AppendMessagesTask(this, received));
        }
    }

    // replaces the session cache with the given participants
    public synchronized void updateCache(List<ParticipantInfo> participants) {
        // An empty list leaves the existing cache as it is instead of clearing it.
        if (CollectionUtils.isEmpty(participants)) {
            return;
        }
        sessionCache.clear();
        ParticipantInfo associatedSession;
        for (ParticipantInfo value : participants) {
            associatedSession = value;
            // Entries with the same id replace each other, so the last one wins.
            sessionCache.put(associatedSession.id, associatedSession);
        }
    }
}
