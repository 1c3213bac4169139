/*
 * Tests how ConversationModel turns messages into chat rows. It covers sorting, date markers,
 * grouping of nearby messages, collapsing runs of redacted messages, session separators with agent
 * notices, and inserting or removing single messages. A helper builds every message from its
 * author, body, time, session and status. A morning time derived from the model's dstOffset puts
 * all dates on a known local day. setMessages and removeMessages are followed by idle before
 * model.messages is read, while the results of MessageUpdateTask.execute are read at once.
 */
package app.conversation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.conversation.ParticipantInfo;
import app.model.AgentNoticeItem;
import app.model.Author;
import app.model.ChatItem;
import app.model.DateMarkerItem;
import app.model.DateMessage;
import app.model.MessageWithStatus;
import app.model.MessageStatus;
import app.model.RedactedMessage;
import app.participation.ParticipationStatus;
import dispatch.TaskDispatcher;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.AppConfig;
import preferences.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ConversationModelTest {

    /**
     * Milliseconds in a day: 24 × 3,600,000.
     */
    static final long DAY = 86_400_000L;
    static final Author USER = new Author("mobile", "", Author.AuthorType.LOCAL_USER);
    static final Author AGENT = new Author("Ann", "a1", Author.AuthorType.AGENT);

    SettingsStore settings = new SettingsStore();
    ConversationModel model = new ConversationModel(new AppConfig(), new TaskDispatcher(settings));
    ConversationController controller = new ConversationController(model);
    // 10:00 local time (as the model reckons days) on some day
    long morning;

    @Before
    public void setUp() {
        // Local midnight of day 20,000 since the epoch is 20,000 × DAY − dstOffset, and adding 10
        // hours gives 10:00. For example, with an offset of 3,600,000 that midnight is 23:00 UTC
        // on the previous day.
        morning = 20_000 * DAY - model.dstOffset + 10 * 3_600_000L;
    }

    MessageWithStatus message(Author author, String body, long time, long session, MessageStatus status) {
        MessageWithStatus message = new MessageWithStatus(null, body, time, author, app.model.MessageType.USER_TEXT);
        message.sessionId = session;
        message.status = status;
        return message;
    }

    /**
     * Runs every task queued on the main looper until it is empty.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setMessagesSortsGroupsAndMarksDays() {
        MessageWithStatus first = message(USER, "hi", morning, 1, MessageStatus.SENT);
        MessageWithStatus second = message(USER, "there", morning + 10_000, 1, MessageStatus.SENT);
        MessageWithStatus unsent = message(USER, "again", morning + 20_000, 1, MessageStatus.UNSENT_RETRYABLE);
        MessageWithStatus reply = message(AGENT, "hello", morning + DAY, 1, MessageStatus.SENT);

        // Passed in reverse order to show that setMessages sorts by time; the list is a mutable
        // copy.
        model.setMessages(new ArrayList<>(Arrays.asList(reply, unsent, second, first)), false);
        idle();

        List<ChatItem> rows = model.messages;
        // Six rows: one marker for each of the two days plus the four messages.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0) instanceof DateMarkerItem);
        assertEquals(Arrays.asList(first, second, unsent), rows.subList(1, 4));
        assertTrue(rows.get(4) instanceof DateMarkerItem);
        assertEquals(reply, rows.get(5));
        // markers sit one millisecond before their message's time, in the server's precision
        assertEquals(morning - 1, rows.get(0).timestamp);
        // sent user messages of one minute form a group; an unsent one stands alone
        assertTrue(first.flags.top);
        assertFalse(second.flags.top);
        assertTrue(unsent.flags.top);
        // a user group's date line shows under its last row only
        assertFalse(first.flags.showDate);
        assertTrue(second.flags.showDate);
    }

    @Test
    public void daysAreReckonedWithoutDaylightSavingWhileStandardTimeIsInEffect() {
        // The default zone is swapped and restored in finally, so later tests see the JVM's own
        // zone.
        TimeZone zone = TimeZone.getDefault();
        // an hour east of UTC, with an hour of daylight saving from 2100 on
        SimpleTimeZone standardTime = new SimpleTimeZone(3_600_000, "Standard", Calendar.MARCH, -1, Calendar.SUNDAY,
                3_600_000, Calendar.OCTOBER, -1, Calendar.SUNDAY, 3_600_000);
        // Daylight saving starts only in 2100, so standard time is in effect and the model must
        // take the raw 3,600,000 ms offset with no saving added.
        standardTime.setStartYear(2100);
        TimeZone.setDefault(standardTime);
        try {
            assertEquals(3_600_000, new ConversationModel(new AppConfig(), new TaskDispatcher(settings)).dstOffset);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void runsOfRedactedMessagesCollapseIntoOneCountedRow() {
        MessageWithStatus a = message(USER, "a", morning, 1, MessageStatus.SENT);
        RedactedMessage r1 = new RedactedMessage("r1", morning + 1, AGENT);
        RedactedMessage r2 = new RedactedMessage("r2", morning + 2, AGENT);
        RedactedMessage r3 = new RedactedMessage("r3", morning + 4, AGENT);
        MessageWithStatus b = message(USER, "b", morning + 3, 1, MessageStatus.SENT);

        // r1 and r2 are adjacent and collapse into r2 with count 2; b breaks the run, so r3 stands
        // alone with count 1. A run is represented by its last member.
        assertEquals(Arrays.asList(a, r2, b, r3), model.collapseGroups(Arrays.asList(a, r1, r2, b, r3)));
        assertEquals(2, r2.count);
        assertEquals(1, r3.count);
    }

    @Test
    public void agentsGroupBySenderWithinAMinuteOnly() {
        MessageWithStatus a = message(AGENT, "one", morning, 1, MessageStatus.SENT);
        MessageWithStatus b = message(AGENT, "two", morning + 5_000, 1, MessageStatus.SENT);
        MessageWithStatus other = message(new Author("Bob", "b2", Author.AuthorType.AGENT), "three", morning + 6_000, 1,
                MessageStatus.SENT);
        MessageWithStatus late = message(AGENT, "four", morning + 60_000, 1, MessageStatus.SENT);
        MessageWithStatus blank = message(AGENT, " ", morning + 7_000, 1, MessageStatus.SENT);

        // The same agent, 5,000 ms apart, groups.
        assertTrue(model.areGrouped(a, b));
        // A different agent id keeps b and other apart even 1,000 ms later.
        assertFalse(model.areGrouped(b, other));
        // late is only 55,000 ms after b yet not grouped with it: late is at 10:01:00 and b at
        // 10:00:05, in different minutes.
        assertFalse(model.areGrouped(b, late));
        // A body of only a space does not group with a.
        assertFalse(model.areGrouped(a, blank));
        // An agent's message and a user's message at the same time do not group.
        assertFalse(model.areGrouped(a, message(USER, "me", morning, 1, MessageStatus.SENT)));
    }

    @Test
    public void sessionChangeGetsASessionMarkerAndAnAgentNotice() {
        settings.set("showConversationInfoScreen", true);
        ParticipantInfo old = new ParticipantInfo();
        old.id = 1;
        old.status = ParticipationStatus.REJECTED;
        ParticipantInfo next = new ParticipantInfo();
        next.id = 2;
        next.name = "Ann";
        // Participant 1 has status REJECTED and participant 2, named Ann, is not active;
        // updateCache stores both for withSeparators to consult.
        model.updateCache(Arrays.asList(old, next));

        MessageWithStatus before = message(AGENT, "bye", morning, 1, MessageStatus.SENT);
        MessageWithStatus after = message(AGENT, "hello", morning + 60_000, 2, MessageStatus.SENT);
        List<ChatItem> rows = model.withSeparators(Arrays.asList(before, after), null, true);

        // Five rows: before, an ended DateMessage for session 1, the notice naming Ann, a date
        // marker carrying session 2, then after.
        assertEquals(5, rows.size());
        assertEquals(before, rows.get(0));
        assertTrue(rows.get(1) instanceof DateMessage);
        assertTrue(((DateMessage) rows.get(1)).ended);
        assertEquals("Ann", ((AgentNoticeItem) rows.get(2)).agentName);
        assertTrue(rows.get(3) instanceof DateMarkerItem);
        assertEquals(Long.valueOf(2), rows.get(3).sessionId);
        assertEquals(after, rows.get(4));

        // an active session gets no date marker or notice
        next.active = true;
        // With participant 2 active, only the ended DateMessage remains between the two messages,
        // giving three rows.
        rows = model.withSeparators(Arrays.asList(before, after), null, true);
        assertEquals(3, rows.size());
    }

    @Test
    public void updatesInsertInOrderAndRemovalsDropEmptyDays() {
        MessageWithStatus first = message(USER, "hi", morning, 1, MessageStatus.SENT);
        // With one message, messages holds its day marker at index 0 and the message at index 1.
        model.setMessages(new ArrayList<>(Collections.singletonList(first)), false);
        idle();
        assertEquals(first, model.messages.get(1));

        // a message of the day before goes in front of the day's marker
        MessageWithStatus earlier = message(USER, "yesterday", morning - DAY, 1, MessageStatus.SENT);
        // The rows are checked without idle, so execute has updated messages by the time it
        // returns.
        new MessageUpdateTask(model, earlier).execute();
        assertEquals(earlier, model.messages.get(0));
        assertTrue(model.messages.get(1) instanceof DateMarkerItem);
        assertEquals(first, model.messages.get(2));

        // a later one in between stays ordered
        MessageWithStatus middle = message(USER, "later", morning + 1_000, 1, MessageStatus.SENT);
        // middle, 1,000 ms after first, lands right after it at index 3.
        new MessageUpdateTask(model, middle).execute();
        assertEquals(Arrays.asList(first, middle), model.messages.subList(2, 4));

        // removing the day's messages drops its marker
        model.removeMessages(Arrays.asList(first, middle));
        idle();
        // Only earlier remains: morning's marker went with its last message, and earlier never had
        // a marker of its own.
        assertEquals(Collections.singletonList(earlier), model.messages);
        // lastMessage follows the list; after the removal it is the very object earlier.
        assertTrue(controller.lastMessage == earlier);
    }
}
