/*
 * Drives the support chat the game opens against SupportBackend, an in-test backend holding
 * conversation 1 that can inject bot and agent messages. openChat has the engine request the
 * conversation screen, builds the activity the game started and sends a first message, so each
 * test begins with one stored message. Tests inject a message, simulate its push through shows or
 * row, act on the row's views, then check the backend's JSON via messages, lastBody and
 * conversation, and the adapter's model via item and answers. Counts step by two, since prompt and
 * reply are both stored.
 */
package com.sellerex.titan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.sellerex.titan.host.Engine;
import com.sellerex.titan.host.SupportBackend;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Support jobs of the bot's and the agent's messages, from the game's support task on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportBotTest {
    /**
     * The chat activity built in openChat; every view lookup goes through it.
     */
    private Activity chat;

    /** The chat opened from the game, with the user's first message filed as conversation 1. */
    @Before
    public void openChat() throws Exception {
        // FileProvider keeps each authority's folders for the process, and each test's app has a data folder of its own
        java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((java.util.Map<?, ?>) folders.get(null)).clear();
        SupportBackend.start();
        Activity game = Shell.start(false);
        Engine.installSupport();
        // The engine asks for the conversation screen; the game answers by starting an activity,
        // which the shadow records instead of launching.
        Engine.support("conversation");
        Shell.settle();
        Intent started = shadowOf(game).getNextStartedActivity();
        // The class comes from the started intent's component, and building with that same intent
        // hands the activity its extras, so the chat driven is exactly the one the game asked for.
        chat = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                started).setup().get();
        Shell.settle();
        send("Hello, I need help");
        // The first message is filed asynchronously, so setup waits until the backend holds it;
        // every later count builds on this one.
        await(() -> messages().length() == 1);
    }

    private View view(String id) {
        // Ids are resolved by name at run time; a view absent from the current hierarchy yields
        // null, which the picker test's awaits rely on.
        return chat.findViewById(chat.getResources().getIdentifier(id, "id", chat.getPackageName()));
    }

    private void send(String text) {
        ((EditText) view("hs__messageText")).setText(text);
        view("hs__sendMessageBtn").performClick();
        // send only clicks and settles without waiting for the backend, so callers await the
        // expected message count.
        Shell.settle();
    }

    private static JSONArray messages() {
        try {
            return new JSONObject(SupportBackend.conversation(1)).getJSONArray("messages");
        } catch (Exception e) {
            // Any failure to read or parse conversation 1 yields an empty array, so awaits polling
            // the count keep going instead of throwing.
            return new JSONArray();
        }
    }

    private static String lastBody() throws Exception {
        JSONArray messages = messages();
        // Takes the newest stored message; with none stored, index -1 makes getJSONObject throw.
        return messages.getJSONObject(messages.length() - 1).getString("body");
    }

    /** The chat's row of text. */
    private app.model.ChatItem item(String text) {
        app.ui.ChatAdapter adapter = (app.ui.ChatAdapter) ((androidx.recyclerview.widget.RecyclerView)
                view("hs__messagesList")).getAdapter();
        // Scans the adapter's model rather than the laid-out rows, so an item is found even when
        // its row is off screen; the first item whose body equals text wins, and a null body never
        // matches.
        for (app.model.ChatItem item : adapter.model.messages) {
            if (text.equals(item.body)) {
                return item;
            }
        }
        // null means the chat has no such row yet, which the awaits poll on.
        return null;
    }

    /** Runs the UI thread and its clock (the chat polls every 2 s) until done holds, for 10 s at most. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock 100 ms and sleeps 60 ms, so 100 rounds give 10 s of
        // clock, several of the chat's 2 s polls; unlike Shell.await it does no final idle and
        // lets an interrupt propagate.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(60);
        }
    }

    /** Waits for the chat to show text, after the push of the conversation's change. */
    private void shows(String text) throws InterruptedException {
        // A push naming issue 1 makes the chat fetch the conversation now rather than at its next
        // poll.
        com.helpshift.support.Support.handlePush(chat, new Intent().putExtra("issue_id", "1"));
        await(() -> item(text) != null);
        // Asserting after the wait turns a timeout into a named failure.
        assertTrue(text + " in the chat", item(text) != null);
    }

    @Test
    public void inputRequestTakesOnlyAValidReply() throws Exception {
        // The question is stored as message 2, after the user's first message.
        SupportBackend.inputRequest(1, "What is your e-mail?", 2);
        shows("What is your e-mail?");
        send("not-an-email");
        assertEquals(View.VISIBLE, view("hs__reply_error").getVisibility());
        // An invalid reply shows the error view and is not filed, so the question stays the newest
        // stored message.
        assertEquals("What is your e-mail?", lastBody());
        send("ann@example.com");
        // The valid reply is the third stored message: first message, question, reply.
        await(() -> messages().length() == 3);
        assertEquals("ann@example.com", lastBody());

        SupportBackend.inputRequest(1, "When did it start?", 4);
        shows("When did it start?");
        // For this request a click on the input field opens a date picker.
        view("hs__messageText").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from zero, so 11 is the twelfth month, the one the stored reply
        // names.
        picker.updateDate(2026, 11, 1);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        // Confirming the picker fills the field; the send click then files that text.
        view("hs__sendMessageBtn").performClick();
        await(() -> messages().length() == 5);
        // The date is sent in a long form with weekday, month name, two-digit day and year.
        assertEquals("Tuesday, December 01, 2026", lastBody());
    }

    /** The view of the chat's row of text (the list shows it once it is laid out). */
    private View row(String text) throws InterruptedException {
        shows(text);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view("hs__messagesList");
        // The position comes from the model, so it exists before the list has laid the row out.
        int position = ((app.ui.ChatAdapter) list.getAdapter()).model.messages.indexOf(item(text));
        list.scrollToPosition(position);
        // Scrolling only schedules the layout; the view holder appears once the looper runs, so
        // the wait comes before reading itemView.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void botCsatRatingIsHeldAndItsNewConversationSendsTheDefault() throws Exception {
        SupportBackend.botCsat(1, "How did we do?");
        row("How did we do?");
        // the CSAT row
        View csat = null;
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view("hs__messagesList");
        // Several visible rows may contain a rating layout; only one whose view has a listener
        // accepts ratings, and the last such child is kept since the loop does not stop early.
        for (int i = 0; i < list.getChildCount(); i++) {
            View rating = list.getChildAt(i).findViewById(com.helpshift.R.id.admin_csat_view_layout);
            if (rating != null && ((com.helpshift.support.widget.AdminCSATBotView) rating).listener != null) {
                csat = list.getChildAt(i);
            }
        }
        android.widget.RatingBar stars = ((com.helpshift.support.widget.AdminCSATBotView)
                csat.findViewById(com.helpshift.R.id.admin_csat_view_layout)).ratingBar;
        // Calling the listener with fromUser true stands for the user's four-star tap without
        // touching the bar.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        // The rating is stored on the conversation, and separately the chat gains a user row
        // without text that holds the stars.
        await(() -> conversation().optInt("csatRating") == 4);
        assertEquals(4, conversation().getInt("csatRating"));
        await(() -> answers().size() == 1);
        assertEquals(List.of(4f), answers());

        List<Integer> removed = new ArrayList<>();
        // The observer records where rows are removed, to check that the CSAT row itself is the
        // first removal.
        list.getAdapter().registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed.add(start);
            }
        });
        int position = ((app.ui.ChatAdapter) list.getAdapter()).model.messages.indexOf(item("How did we do?"));
        // Starting a new conversation from the CSAT row removes that row first and stores the
        // default rating 0 in place of the earlier 4.
        csat.findViewById(com.helpshift.R.id.hs__csat_new_conversation_btn).performClick();
        assertEquals(position, (int) removed.get(0));
        await(() -> conversation().optInt("csatRating") == 0);
        assertEquals(0, conversation().getInt("csatRating"));
        await(() -> item("How did we do?") == null);
        assertEquals(null, item("How did we do?"));
        // the default rating leaves no row of its own
        assertEquals(List.of(4f), answers());
    }

    /** The ratings of the user's rows without text: a rating's answer shows its stars, an empty row 0. */
    private List<Float> answers() {
        // Ratings come only from UserMessage rows whose body is empty, so ordinary text replies
        // never count; order follows the model.
        List<Float> ratings = new ArrayList<>();
        for (app.model.ChatItem item : ((app.ui.ChatAdapter) ((androidx.recyclerview.widget.RecyclerView)
                view("hs__messagesList")).getAdapter()).model.messages) {
            if (item instanceof app.model.UserMessage && android.text.TextUtils.isEmpty(item.body)) {
                ratings.add(((app.model.UserMessage) item).rating);
            }
        }
        return ratings;
    }

    private static JSONObject conversation() {
        try {
            return new JSONObject(SupportBackend.conversation(1));
        } catch (Exception e) {
            // Unlike messages, a failure here throws, so a poll on csatRating fails at once if the
            // conversation cannot be read.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void reviewRequestRecordsLaterThenTheReview() throws Exception {
        SupportBackend.reviewRequest(1);
        View request = row("Would you like to review the app?");
        // The review choice lives in the chat's private preferences file, read back after each
        // dialog.
        android.content.SharedPreferences review = chat.getSharedPreferences("hs_review", 0);
        assertEquals("Review", ((android.widget.Button) request.findViewById(com.helpshift.R.id.review_request_button))
                .getText().toString());
        request.findViewById(com.helpshift.R.id.review_request_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shell.settle();
        // The negative button records later with review_state 2, and the request keeps its button
        // so it can be pressed again.
        assertEquals("later", review.getString("review_action", null));
        assertEquals(2, review.getInt("review_state", 0));

        request.findViewById(com.helpshift.R.id.review_request_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shell.settle();
        assertEquals("reviewed", review.getString("review_action", null));
        // The positive button records reviewed and starts a VIEW intent for the review.
        assertEquals(Intent.ACTION_VIEW, shadowOf(chat).getNextStartedActivity().getAction());
        // a later poll builds the rows again: the reviewed request keeps its button hidden
        SupportBackend.agentReply(1, "Thanks for the review");
        shows("Thanks for the review");
        // row fetches the view again after the rebuild, since the earlier request view may no
        // longer be bound.
        assertEquals(View.GONE, row("Would you like to review the app?")
                .findViewById(com.helpshift.R.id.review_request_button).getVisibility());
    }

    private static View withText(View view, String text) {
        // Depth-first with the parent before its children: the first TextView whose whole text
        // equals text wins, null if none.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition ends at once for views that are not groups.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void optionPickedOrSkippedIsTheReply() throws Exception {
        // Options are split on the bar; with the third argument true the row offers no Skip, while
        // the later call with false adds one.
        SupportBackend.options(1, "What do you need?", true, "Reset password|Delete account");
        View options = row("What do you need?");
        assertEquals(null, withText(options, "Skip"));
        // inside the pill, beside its label, is not the label's colour
        android.widget.TextView pill = (android.widget.TextView) withText(options, "Reset password");
        // The pill is drawn into a bitmap its own size so a single pixel can be sampled.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(pill.getWidth(), pill.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        pill.draw(new android.graphics.Canvas(drawn));
        // Half the left padding, at mid height, lies on the pill's background but left of any
        // glyph, so that pixel must differ from the text colour.
        assertTrue(pill.getCurrentTextColor() != drawn.getPixel(pill.getPaddingLeft() / 2, pill.getHeight() / 2));
        withText(options, "Reset password").performClick();
        // Picking an option files its label as the reply, the third stored message.
        await(() -> messages().length() == 3);
        assertEquals("Reset password", lastBody());

        SupportBackend.options(1, "Anything else?", false, "Billing");
        withText(row("Anything else?"), "Skip").performClick();
        await(() -> messages().length() == 5);
        // Skipping also files a reply whose body is the Skip label, so the count still steps by
        // two.
        assertEquals("Skip", lastBody());
    }

    @Test
    public void pickerSearchesAndThePickIsTheReply() throws Exception {
        // The extra true shows the options in a bottom-sheet picker behind a collapsed header
        // instead of inline, so the test waits for that header.
        SupportBackend.options(1, "Which game mode?", true, "Arena|Battle royale|Co-op raid", true);
        shows("Which game mode?");
        await(() -> view("hs__picker_collapsed_header") != null);
        view("hs__picker_collapsed_header").performClick();
        Shell.settle();
        view("hs__picker_action_search").performClick();
        ((EditText) view("hs__picker_header_search")).setText("raid");
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view("hs__optionsList");
        // Only one of the three labels contains raid, so the filtered adapter holds one item; xyz
        // matches none and shows the empty view.
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) view("hs__picker_header_search")).setText("xyz");
        assertEquals(View.VISIBLE, view("hs__empty_picker_view").getVisibility());
        ((EditText) view("hs__picker_header_search")).setText("raid");
        // Typing raid again refills the list; the wait is for layout, since a laid-out child is
        // clicked, not the adapter item.
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        await(() -> messages().length() == 3);
        assertEquals("Co-op raid", lastBody());
        // Picking files the reply and closes the sheet, so its view leaves the hierarchy and the
        // lookup returns null.
        await(() -> view("hs__bottom_sheet") == null);
        assertEquals(null, view("hs__bottom_sheet"));
    }

    @Test
    public void smartIntentNarrowsAsTheUserTypesAndTheChosenPathIsTheReply() throws Exception {
        SupportBackend.smartIntent(1, "What is it about?", "Reset password|Refund a purchase|Report a player");
        shows("What is it about?");
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view("hs__suggestions_list");
        ((EditText) view("hs__messageText")).setText("re");
        // All three labels contain re only as a capital Re at their start, so three matches show
        // that matching ignores letter case.
        await(() -> list.getAdapter().getItemCount() == 3);
        ((EditText) view("hs__messageText")).setText("pur");
        // pur occurs only inside the second label, so matching is not limited to a label's start.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) view("hs__messageText")).setText("xyz");
        await(() -> view("hs__suggestions_empty").getVisibility() == View.VISIBLE);
        // With no match the empty view shows and the list is hidden, so the later wait checks the
        // list is visible again before clicking.
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) view("hs__messageText")).setText("refund");
        await(() -> list.getChildCount() == 1 && list.getVisibility() == View.VISIBLE);
        list.getChildAt(0).performClick();
        await(() -> messages().length() == 3);
        assertEquals("Refund a purchase", lastBody());
        shows("Refund a purchase");
        // The chosen path is stored as the reply and comes back from the backend as a
        // SmartIntentMessage row, not a plain user message.
        assertTrue(item("Refund a purchase") instanceof app.model.SmartIntentMessage);
    }

    @Test
    public void actionCardTellsTheHostAndOpensTheLink() throws Exception {
        SupportBackend.actionCard(1, "Read the guide", "Open", "https://example.com/guide");
        withText(row("Read the guide"), "Open").performClick();
        // The host is told of the action through the engine, as its record shows, besides the link
        // being opened.
        Shell.expect("support action link https://example.com/guide");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link opens in a VIEW intent whose data is the card's address.
        assertEquals("https://example.com/guide", opened.getDataString());
    }

    @Test
    public void faqSuggestionOpensItsQuestion() throws Exception {
        SupportBackend.faqSuggestions(1, "These may help", "11");
        // The backend's publish id resolves to the question's title, which the row shows as a
        // clickable line.
        withText(row("These may help"), "How do I create an account?").performClick();
        Shell.settle();
        androidx.fragment.app.Fragment question = androidx.fragment.app.FragmentManager.findFragment(
                view("flow_fragment_container")).getChildFragmentManager().findFragmentById(com.helpshift.R.id.flow_fragment_container);
        assertTrue(question instanceof app.faq.QuestionFragment);
        assertEquals("11", question.getArguments().getString("questionPublishId"));
        // the conversation is told which suggestion the user read
        await(() -> messages().length() == 3);
        assertEquals("How do I create an account?", lastBody());
        // Message index 2 is the suggestion the user read, and its payload names the question by
        // publish id.
        assertEquals("11", messages().getJSONObject(2).getJSONObject("payload").getString("publishId"));
    }

    /** The user's screenshot row, once its upload ended in status. */
    private View screenshot(app.model.MessageStatus status) throws InterruptedException {
        // Waits on both the row type and the upload status, since the row appears before its
        // upload ends.
        await(() -> item("screenshot.png") instanceof app.model.ScreenshotMessage
                && ((app.model.ScreenshotMessage) item("screenshot.png")).status == status);
        assertEquals(status, ((app.model.ScreenshotMessage) item("screenshot.png")).status);
        return row("screenshot.png");
    }

    @Test
    public void attachedScreenshotIsHeldByTheBackendAndAFailedUploadIsRetried() throws Exception {
        ((EditText) view("hs__messageText")).setText("typing");
        // The attach button is hidden while the field has text and returns once it is empty.
        assertEquals(View.GONE, view("hs__attachmentBtn").getVisibility());
        ((EditText) view("hs__messageText")).setText("");
        assertEquals(View.VISIBLE, view("hs__attachmentBtn").getVisibility());

        // With the backend down the upload fails and the row is left retryable rather than
        // dropped.
        SupportBackend.down(true);
        view("hs__attachmentBtn").performClick();
        com.sellerex.titan.host.Device.pickScreenshot(chat);
        screenshot(app.model.MessageStatus.UNSENT_RETRYABLE);
        // The row's local id is kept to show that the retry reuses it instead of adding a row.
        Long row = item("screenshot.png").localId;
        SupportBackend.down(false);
        Shell.settle();
        row("screenshot.png").findViewById(com.helpshift.R.id.user_message_retry_button).performClick();
        // Only after the retry does the backend hold a second message, the screenshot with a
        // non-empty attachment.
        await(() -> messages().length() == 2);
        JSONObject sent = messages().getJSONObject(1);
        assertEquals("screenshot", sent.getString("type"));
        assertTrue(sent.getJSONObject("attachment").getInt("size") > 0);
        screenshot(app.model.MessageStatus.SENT);
        assertEquals(row, item("screenshot.png").localId);
    }

    @Test
    public void sentScreenshotOpensAndAMissingFileIsNotFound() throws Exception {
        view("hs__attachmentBtn").performClick();
        // pickScreenshot returns the picked file's path, kept so the file can be deleted later.
        java.io.File file = new java.io.File(com.sellerex.titan.host.Device.pickScreenshot(chat));
        View image = screenshot(app.model.MessageStatus.SENT).findViewById(com.helpshift.R.id.user_attachment_imageview);
        image.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The file is shared through the app's FileProvider authority as a content URI with a
        // display-name query.
        assertEquals("content://com.sellerex.titan.files/cache/screenshot.png?displayName=1-2", opened.getDataString());

        file.delete();
        image.performClick();
        // Once the file is gone, the same click shows a toast instead of starting an activity.
        assertEquals("File not found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenshotRequestLeadsToTheUploadThatAnswersIt() throws Exception {
        SupportBackend.screenshotRequest(1, "Please send a screenshot");
        // Attach on the request row starts the same screenshot pick as the attachment button.
        withText(row("Please send a screenshot"), "Attach").performClick();
        com.sellerex.titan.host.Device.pickScreenshot(chat);
        await(() -> messages().length() == 3);
        assertEquals("screenshot", messages().getJSONObject(2).getString("type"));
        // The upload answers the request: it is filed as message index 2, and the request at index
        // 1 is marked answered in its payload.
        assertTrue(messages().getJSONObject(1).getJSONObject("payload").getBoolean("answered"));
        await(() -> ((app.model.ScreenshotRequestMessage) item("Please send a screenshot")).hasAttachment);
        // Once the model notes the attachment, a fresh row hides Attach.
        assertEquals(View.GONE, withText(row("Please send a screenshot"), "Attach").getVisibility());
    }

    @Test
    public void agentFileDownloadsThenOpensAndAnImageShowsInItsRow() throws Exception {
        SupportBackend.attachment(1, "log.txt", "the game's log");
        // The first click on an agent's file downloads it; only once filePath is set does a second
        // click open it.
        row("log.txt").findViewById(com.helpshift.R.id.admin_message).performClick();
        await(() -> ((app.model.AttachmentMessage) item("log.txt")).filePath != null);
        row("log.txt").findViewById(com.helpshift.R.id.admin_message).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("the game's log",
                new String(chat.getContentResolver().openInputStream(opened.getData()).readAllBytes()));

        // image returns the stored message as JSON; its body is the file name the row shows, and
        // the 40 passed is the width asserted after download.
        String name = new JSONObject(SupportBackend.image(1, 40, 30)).getString("body");
        row(name).findViewById(com.helpshift.R.id.download_button).performClick();
        await(() -> ((app.model.ImageMessage) item(name)).filePath != null);
        android.widget.ImageView image = row(name).findViewById(com.helpshift.R.id.admin_attachment_imageview);
        // The bitmap is decoded after the download ends, so the test waits for the drawable to
        // change.
        await(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // the agents' fallback avatar of the configuration, downloaded when the chat opened
        android.widget.ImageView avatar = row(new JSONObject(SupportBackend.agentReply(1, "Anything else?"))
                .getString("body")).findViewById(com.helpshift.R.id.avatar_image_view);
        await(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The avatar's width of 32 comes from the configuration's fallback image, not from this
        // reply.
        assertEquals(32, ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }
}
