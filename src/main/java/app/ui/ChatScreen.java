/*
 * Wires one chat screen around a single ConversationController and its ConversationModel. The
 * controller, its renderer and the conversation manager get references to each other, the message
 * list gets a ChatAdapter, and the composer, footer buttons and smart-intent suggestions are bound
 * to their views. load builds the conversation loader, view model and poll rules again from stored
 * data, then redraws the reply box, resolution question and footer; the constructor runs it once
 * and it can be called again to reload. startPolling and stopPolling pair up: while polling is
 * true, a main-thread handler asks the loader to poll every two seconds. The CSAT form is changed
 * by posting actions to Support.dispatcher, not by setting it directly.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import account.UserAccount;
import app.conversation.ConversationPoller;
import app.conversation.ConversationSender;
import app.conversation.SingleConversation;
import app.conversation2.ConversationController;
import app.conversation2.ConversationModel;
import app.conversation2.RetryMessageTask;
import android.text.Editable;
import app.conversation2.FormViewModel;
import app.conversation2.SendCsatTask;
import app.conversation2.SetFlagAction;
import app.conversation2.SetFooterTextAction;
import app.conversation2.SetHeaderTextAction;
import app.conversation2.SetRatingAction;
import app.conversation2.SetSelectedOptionAction;
import app.model.ChatItem;
import app.model.UserMessage;
import adapter.SuggestionsAdapter;
import app.conversation2.HideViewTask;
import app.conversation2.LoadSuggestionsTask;
import app.conversation2.ShowViewTask;
import app.conversation2.Suggestion;
import app.conversation2.SuggestionsController;
import app.model.Author;
import app.model.SmartIntentMessage;
import app.time.TimeUtils;
import java.util.Arrays;
import manager.BotMessages;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.poll.PollHandler;
import android.widget.RadioGroup;
import model.FooterState;
import async.AsyncExecutor;
import chat.adapter.ChatView;
import chat.adapter.ConversationCallback;
import com.helpshift.R;
import com.helpshift.support.Support;
import conversation.Conversation;
import entity.ConversationUser;
import i8.SessionState;
import loading.SingleLoader;
import manager.ConversationManager;
import viewmodel.ConversationViewModel;

/**
 * The open chat: its controller and model, the list with its adapter, the composer, the view-model of
 * the current conversation (reply box, resolution question, footer), and a poll of the conversation
 * every POLL_INTERVAL_MS while it shows.
 */
public class ChatScreen extends ChatPresenter implements ConversationCallback, ChatView {

    /**
     * The gap between polls; the first poll runs as soon as startPolling posts it.
     */
    public static final long POLL_INTERVAL_MS = 2000;

    public final View rootView;
    public final ConversationController controller;
    /**
     * The same object as controller, held under a second name.
     */
    public final ConversationController conversationController;
    public final ComposerView composer;
    public final ChatAdapter adapter;
    /**
     * Read from Support once at construction, so a later replacement of
     * Support.conversationManager is not seen here.
     */
    public final ConversationManager manager = Support.conversationManager;
    /**
     * Replaced on every load; the previous instance is kept only long enough to pass it a state
     * change.
     */
    public SingleConversation conversations;
    public ConversationViewModel viewModel;
    public final app.conversation2.ReviewController review;
    // the CSAT footer's form
    public final FormViewModel form = new FormViewModel();
    public SuggestionsController suggestions;
    // whether the attach button shows (ScreenshotBinder)
    public final bb.VisibilityState attachmentVisibility = new bb.VisibilityState();
    /**
     * Bound to the main looper, so pollOnce always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each scheduled pollOnce checks this, so clearing it ends the loop even when a post is
     * already queued.
     */
    private boolean polling;
    /**
     * Null until getPresenter first needs it.
     */
    private app.controller.FlowController presenter;

    public ChatScreen(View rootView) {
        super(rootView.getContext());
        this.rootView = rootView;
        ConversationModel model = new ConversationModel(Support.appConfig, Support.dispatcher);
        controller = new ConversationController(model);
        conversationController = controller;
        // ChatPresenter's fields are filled here: the controller serves as callbacks and
        // conversationCallback, this screen as callback and screen.
        callbacks = controller;
        conversationCallback = controller;
        callback = this;
        screen = this;
        ConversationalRenderer renderer = new ConversationalRenderer();
        controller.renderer = renderer;
        renderer.conversationManager = manager;
        renderer.navigator = new ui.ChatNavigator(context, rootView);
        // the options picker goes over the chat
        renderer.context = context;
        // findFragment throws if rootView is not inside a fragment, and requireActivity throws if
        // that fragment is detached, so this screen must be built on the view of an attached
        // fragment.
        renderer.window = androidx.fragment.app.FragmentManager.findFragment(rootView).requireActivity().getWindow();
        renderer.rootView = rootView;
        renderer.contentView = rootView;
        renderer.optionSelectListener = new PickerOptionSelectListener(controller);
        // The manager sends its view updates to this renderer from now on, replacing any earlier
        // screen's renderer.
        manager.conversationView = renderer;
        adapter = new ChatAdapter(context, model, this);
        controller.adapterHandle = adapter;
        controller.renderer.adapter = adapter;
        RecyclerView list = rootView.findViewById(R.id.hs__messagesList);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // the newest row shows
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Any insertion, wherever it lands, scrolls to the last row; inserting one row
                // into a list of 10 scrolls to position 10.
                list.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
        composer = new ComposerView(rootView, this);
        attachmentVisibility.observers.add(new ScreenshotBinder(this));
        // Shown at first; the last step of load replaces this value with the rules' answer.
        attachmentVisibility.setValue(true);
        controller.view = composer;
        controller.session = new SessionState();
        controller.sender = new ConversationSender(Support.dispatcher, Support.appConfig);
        controller.bind(manager, Support.settings);
        controller.appConfig = Support.appConfig;
        Support.dispatcher.runAsync(new app.conversation2.LoadFallbackImagesTask(controller));
        review = new app.conversation2.ReviewController(controller);
        // Order matters: the footer and suggestion bindings use the composer and views set up
        // above, and load comes last because it reads controller.sender and controller.renderer
        // and calls render, which needs the composer.
        bindFooter();
        bindSuggestions(renderer);
        load();
    }

    /** The flow of the support screen that holds this chat. */
    public app.controller.FlowController getPresenter() {
        // Built on the first call from the parent FragmentManager of the fragment holding
        // rootView, then reused.
        if (presenter == null) {
            presenter = new app.controller.FlowController(context,
                    androidx.fragment.app.FragmentManager.findFragment(rootView).getParentFragmentManager());
        }
        return presenter;
    }

    // the smart intent's suggestions narrow as the user types
    private void bindSuggestions(ConversationalRenderer renderer) {
        renderer.suggestionsView = rootView.findViewById(R.id.hs__smart_intent_suggestions);
        renderer.suggestionList = rootView.findViewById(R.id.hs__suggestions_list);
        renderer.emptyView = rootView.findViewById(R.id.hs__suggestions_empty);
        // A tapped suggestion goes to choose.
        renderer.suggestionsAdapter = new SuggestionsAdapter(this::choose);
        RecyclerView list = (RecyclerView) renderer.suggestionList;
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(renderer.suggestionsAdapter);
        composer.replyField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Every text change first works out the attach button again, even when no smart
                // intent is active.
                refreshAttachmentButton();
                // suggestions is null only before the first load; without a smart intent on the
                // current conversation, typing does nothing more.
                if (suggestions == null || suggestions.conversation.smartIntent == null) {
                    return;
                }
                String typed = text.toString().trim();
                if (typed.isEmpty()) {
                    new HideViewTask(suggestions).run();
                    return;
                }
                new ShowViewTask(suggestions).run();
                // The trimmed text split on runs of whitespace is the query: "  reset  my password
                // " gives [reset, my, password]; text of only spaces hid the list above instead.
                Support.dispatcher.runAsync(new LoadSuggestionsTask(suggestions, Arrays.asList(typed.split("\\s+"))));
            }
        });
    }

    // the chosen path of the smart intent is the user's reply
    private void choose(Suggestion suggestion) {
        Conversation current = suggestions.conversation;
        // Server-clock time: first is the formatted timestamp, second the epoch millis.
        com.helpshift.util.Pair<String, Long> now = TimeUtils.getIdAndTimestamp(controller.sender.platform);
        // The options are the intent's title followed by the chosen label, and the same list is
        // written into the payload below.
        SmartIntentMessage message = new SmartIntentMessage(Arrays.asList(current.smartIntent.title,
                suggestion.option.label), suggestion.option.label, now.second,
                new Author("mobile", "", Author.AuthorType.LOCAL_USER));
        message.createdAt = now.first;
        message.conversationLocalId = current.localId;
        try {
            message.payload = new JSONObject().put("kind", "smart_intent_reply")
                    .put("options", new JSONArray(message.options)).toString();
        } catch (JSONException e) {
            // put with fixed keys and string or array values does not throw, so this wrapper only
            // turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        // Clearing smartIntent first makes the text watcher return early when the reply field is
        // emptied next, so the list is hidden here explicitly.
        current.smartIntent = null;
        composer.replyField.setText("");
        new HideViewTask(suggestions).run();
        // The message is inserted into the manager before the send goes to runAsync.
        manager.insert(message);
        Support.dispatcher.runAsync(() -> manager.sendMessage(current, message));
    }

    /** Shows the current conversation again from the database: its messages and its state. */
    public void load() {
        // The previous loader, kept so that a state change of the same conversation can be passed
        // to it below.
        SingleConversation shown = conversations;
        ConversationSender sender = controller.sender;
        conversations = new SingleConversation(Support.appConfig, Support.dispatcher, new AsyncExecutor(),
                new SingleLoader(manager), sender);
        conversations.poller = new ConversationPoller(Support.dispatcher, manager);
        conversations.loadConversations();
        // The loader's current conversation must be a Conversation here, or the cast throws
        // ClassCastException.
        Conversation current = (Conversation) conversations.getCurrentConversation();
        try {
            // The smart intent comes from the last item only; an empty conversation has none.
            current.smartIntent = current.items.isEmpty() ? null
                    : BotMessages.smartIntent(current.items.get(current.items.size() - 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Both are built again on each load around the current conversation.
        suggestions = new SuggestionsController(controller, current, Support.dispatcher);
        viewModel = new ConversationViewModel(Support.appConfig, Support.settings, conversations, controller,
                controller.renderer, new UserAccount(current.localId), Support.platform.inboxDao);
        // On the first load there is no earlier loader, so before is null and no change is passed
        // on; with the same localId but a different state, the old loader gets updateIssueState
        // with the new state.
        ConversationUser before = shown == null ? null : shown.getCurrentConversation();
        if (before != null && before.localId.equals(current.localId) && before.state != current.state) {
            // the status change, as the conversation shown so far takes it
            shown.updateIssueState(current.state);
        }
        // The new view model, active and in the foreground, becomes the one that manager and
        // controller report to; stopPolling later clears the manager's reference.
        viewModel.inForeground = true;
        viewModel.active = true;
        manager.viewModel = viewModel;
        controller.viewModel = viewModel;
        controller.optionsModel = viewModel;
        sender.setConversation(current);
        manager.markRead(current);
        // in turn with the rows that an earlier load posted
        Support.dispatcher.post(controller::clear);
        conversations.setView(viewModel);
        viewModel.showConversations(java.util.Collections.singletonList(current), false);
        // The rules set the view model's footer, resolution question and reply box for the current
        // conversation; render reads those parts, so it has to come after.
        PollHandler rules = new PollHandler(Support.settings, viewModel);
        boolean issue = manager.isIssue(current);
        rules.showStateMessage(viewModel.footer, current, issue);
        rules.setEnabledForResolution(viewModel.resolutionQuestion, current);
        rules.setRatingEnabled(viewModel.replyBox, current, issue);
        render();
        refreshAttachmentButton();
    }

    // the attach button shows while the rules allow an attachment: attachments on, the reply field empty
    private void refreshAttachmentButton() {
        ui.ReplyFieldState field = new ui.ReplyFieldState();
        field.text = composer.replyField.getText().toString();
        // A new rule object is built per call; viewModel is null before the first load finishes,
        // and the button is hidden until then.
        attachmentVisibility.setValue(viewModel != null && new PollHandler(Support.settings, viewModel).isAttachmentAllowed(field));
    }

    // shows the view-model's reply box, resolution question and footer
    private void render() {
        FooterState footer = viewModel.footer.state;
        ((ConversationalRenderer) controller.renderer).hasFooter = footer != FooterState.NONE;
        setVisible(composer.replyBox, viewModel.replyBox.visible);
        setVisible(rootView.findViewById(R.id.hs__resolution_question), viewModel.resolutionQuestion.visible);
        setVisible(rootView.findViewById(R.id.hs__csat_view), footer == FooterState.CSAT_RATING);
        // The form's header is set by a posted action: the CSAT title while the rating footer
        // shows, else empty.
        Support.dispatcher.post(new SetHeaderTextAction(form, footer == FooterState.CSAT_RATING
                ? context.getString(R.string.hs__csat_title) : ""));
        // The new-conversation button shows for every footer state except NONE, CSAT_RATING and
        // CONVERSATION_ENDED_MESSAGE.
        setVisible(rootView.findViewById(R.id.hs__new_conversation_button), footer != FooterState.NONE
                && footer != FooterState.CSAT_RATING && footer != FooterState.CONVERSATION_ENDED_MESSAGE);
        TextView footerText = rootView.findViewById(R.id.hs__conversation_footer);
        // texts is indexed by FooterState.ordinal(), so each entry lines up with the enum constant
        // at the same position: ordinal 2 shows hs__conversation_end_msg, and a constant past the
        // last index would throw ArrayIndexOutOfBoundsException.
        int[] texts = {0, R.string.hs__csat_title, R.string.hs__conversation_end_msg, R.string.hs__archival_msg,
                R.string.hs__author_mismatch_msg, R.string.hs__issue_rejected_msg, R.string.hs__confirmation_msg,
                R.string.hs__conversation_redacted_footer};
        setVisible(footerText, footer != FooterState.NONE);
        if (footer != FooterState.NONE) {
            footerText.setText(texts[footer.ordinal()]);
        }
    }

    private static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // the buttons of the resolution question, the CSAT footer and the new conversation
    private void bindFooter() {
        rootView.findViewById(R.id.hs__resolution_yes).setOnClickListener(v -> answer(true));
        rootView.findViewById(R.id.hs__resolution_no).setOnClickListener(v -> answer(false));
        rootView.findViewById(R.id.hs__new_conversation_button).setOnClickListener(
                v -> Support.dispatcher.runAsync(manager::startNewConversation));
        View submit = rootView.findViewById(R.id.hs__csat_submit);
        // Submit starts disabled and is turned on only from the form state after a star is picked.
        submit.setEnabled(false);
        RadioGroup stars = rootView.findViewById(R.id.hs__csat_rating);
        stars.setOnCheckedChangeListener((group, checkedId) -> {
            // The rating is the checked star's position among the group's children plus one: the
            // third child gives 3; when the check is cleared, checkedId is -1, the lookup finds
            // nothing and the rating becomes 0.
            int rating = group.indexOfChild(group.findViewById(checkedId)) + 1;
            // Rating, its string as the selected option and the flag are posted as separate
            // actions, and the enable step is posted after them, copying form.formState.enabled
            // when it runs.
            Support.dispatcher.post(new SetRatingAction(form, rating));
            Support.dispatcher.post(new SetSelectedOptionAction(form, String.valueOf(rating)));
            Support.dispatcher.post(new SetFlagAction(form, true));
            Support.dispatcher.post(() -> submit.setEnabled(form.formState.enabled));
        });
        ((TextView) rootView.findViewById(R.id.hs__csat_feedback)).addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable text) {
                // Every edit of the feedback field posts the whole current text to the form.
                Support.dispatcher.post(new SetFooterTextAction(form, text.toString()));
            }
        });
        submit.setOnClickListener(v -> {
            Conversation current = (Conversation) conversations.getCurrentConversation();
            // The feedback is saved on the stored conversation first; then the form's rating goes
            // out in a SendCsatTask run through the controller's worker.
            current.csatFeedback = form.footerText.getText();
            manager.dao.updateConversation(current);
            controller.domain.worker.wrap(new SendCsatTask(controller, form.formState.rating, null)).execute();
        });
    }

    // the answer goes to the stored conversation; the one shown takes the change when the chat loads
    private void answer(boolean accepted) {
        Support.dispatcher.runAsync(() -> manager.answerResolution(manager.getActiveConversation(), accepted));
    }

    public void startPolling() {
        polling = true;
        // The first poll runs on the next main-loop pass, not after a delay; each call starts its
        // own chain of reposts, so calls should pair one-to-one with stopPolling.
        handler.post(this::pollOnce);
    }

    public void stopPolling() {
        polling = false;
        // A null token removes every pending callback, including the next pollOnce, and the flag
        // above stops one already running.
        handler.removeCallbacksAndMessages(null);
        manager.viewModel = null;
    }

    private void pollOnce() {
        if (polling) {
            // Each pass polls through whatever loader the conversations field holds now, so after
            // a load the new loader is polled; started at t=0, passes run near 0, 2000 and 4000
            // ms.
            conversations.scheduleConversationPoll();
            handler.postDelayed(this::pollOnce, POLL_INTERVAL_MS);
        }
    }

    /** A tap on the agent's image: a downloaded one opens, else it downloads and then shows in its row. */
    public void onImageAttachmentClick(boolean fromAgent, app.model.ImageMessage message) {
        // A tap while downloading does nothing, so one image starts at most one download from
        // here; the status is set to downloading before the request goes out.
        if (message.status == app.model.ImageMessage.ImageState.IMAGE_DOWNLOADED) {
            controller.openAttachment(message.getFullPath(), null);
        } else if (message.status != app.model.ImageMessage.ImageState.IMAGE_DOWNLOADING) {
            message.status = app.model.ImageMessage.ImageState.IMAGE_DOWNLOADING;
            controller.download(message, new app.download.DownloadRequest(message.url, message.body, null, false));
        }
    }

    @Override
    public void retryAt(int position) {
        // Out-of-range positions, such as -1 for a row no longer bound, are ignored.
        if (position >= 0 && position < controller.conversation.messages.size()) {
            ChatItem item = controller.conversation.messages.get(position);
            // a first message that failed is filed as itself
            controller.pendingMessage = item instanceof UserMessage ? (UserMessage) item : null;
            // The retry runs through the controller's worker, the same way the CSAT send does.
            controller.domain.worker.wrap(new RetryMessageTask(controller, item)).execute();
        }
    }
}
