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
import app.conversation2.SendCsatTask;
import app.model.ChatItem;
import app.poll.PollHandler;
import android.widget.RatingBar;
import model.FooterState;
import async.AsyncExecutor;
import chat.adapter.ChatView;
import chat.adapter.ConversationCallback;
import com.helpshift.R;
import com.helpshift.support.f_2;
import conversation.Conversation;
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

    public static final long POLL_INTERVAL_MS = 2000;

    public final View rootView;
    public final ConversationController controller;
    public final ConversationController conversationController;
    public final ComposerView composer;
    public final ChatAdapter adapter;
    public final ConversationManager manager = f_2.conversationManager;
    public SingleConversation conversations;
    public ConversationViewModel viewModel;
    public final app.conversation2.ReviewController review;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean polling;

    public ChatScreen(View rootView) {
        super(rootView.getContext());
        this.rootView = rootView;
        ConversationModel model = new ConversationModel(f_2.appConfig, f_2.dispatcher);
        controller = new ConversationController(model);
        conversationController = controller;
        callbacks = controller;
        conversationCallback = controller;
        callback = this;
        screen = this;
        controller.renderer = new ConversationalRenderer();
        adapter = new ChatAdapter(context, model, this);
        controller.adapterHandle = adapter;
        controller.renderer.adapter = adapter;
        RecyclerView list = rootView.findViewById(R.id.hs__messagesList);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        composer = new ComposerView(rootView, this);
        controller.view = composer;
        controller.session = new SessionState();
        controller.sender = new ConversationSender(f_2.dispatcher, f_2.appConfig);
        controller.bind(manager, f_2.settings);
        review = new app.conversation2.ReviewController(controller);
        bindFooter();
        load();
    }

    /** Shows the current conversation again from the database: its messages and its state. */
    public void load() {
        ConversationSender sender = controller.sender;
        conversations = new SingleConversation(f_2.appConfig, f_2.dispatcher, new AsyncExecutor(),
                new SingleLoader(manager), sender);
        conversations.poller = new ConversationPoller(f_2.dispatcher, manager);
        conversations.loadConversations();
        Conversation current = (Conversation) conversations.getCurrentConversation();
        viewModel = new ConversationViewModel(f_2.appConfig, f_2.settings, conversations, controller,
                controller.renderer, new UserAccount(current.localId), f_2.platform.inboxDao);
        viewModel.inForeground = true;
        viewModel.active = true;
        manager.viewModel = viewModel;
        controller.viewModel = viewModel;
        sender.setConversation(current);
        manager.markRead(current);
        controller.conversation.messages.clear();
        adapter.refresh();
        conversations.setView(viewModel);
        conversations.handleLoadedConversations(java.util.Collections.singletonList(current), false);
        PollHandler rules = new PollHandler(f_2.settings, viewModel);
        boolean issue = manager.isIssue(current);
        rules.showStateMessage(viewModel.footer, current, issue);
        rules.setEnabledForResolution(viewModel.resolutionQuestion, current);
        rules.setRatingEnabled(viewModel.replyBox, current, issue);
        render();
    }

    // shows the view-model's reply box, resolution question and footer
    private void render() {
        FooterState footer = viewModel.footer.state;
        setVisible(composer.replyBox, viewModel.replyBox.visible);
        setVisible(rootView.findViewById(R.id.hs__resolution_question), viewModel.resolutionQuestion.visible);
        setVisible(rootView.findViewById(R.id.hs__csat_view), footer == FooterState.CSAT_RATING);
        setVisible(rootView.findViewById(R.id.hs__new_conversation_button), footer != FooterState.NONE
                && footer != FooterState.CSAT_RATING && footer != FooterState.CONVERSATION_ENDED_MESSAGE);
        TextView footerText = rootView.findViewById(R.id.hs__conversation_footer);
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
                v -> f_2.dispatcher.runAsync(() -> {
                    manager.startNewConversation();
                    handler.post(this::load);
                }));
        rootView.findViewById(R.id.hs__csat_submit).setOnClickListener(v -> {
            Conversation current = (Conversation) conversations.getCurrentConversation();
            current.csatFeedback = ((TextView) rootView.findViewById(R.id.hs__csat_feedback)).getText().toString();
            int rating = Math.round(((RatingBar) rootView.findViewById(R.id.hs__csat_rating)).getRating());
            controller.domain.worker.wrap(new SendCsatTask(controller, rating, null)).execute();
        });
    }

    private void answer(boolean accepted) {
        Conversation current = (Conversation) conversations.getCurrentConversation();
        f_2.dispatcher.runAsync(() -> {
            manager.answerResolution(current, accepted);
            handler.post(this::load);
        });
    }

    public void startPolling() {
        polling = true;
        handler.post(this::pollOnce);
    }

    public void stopPolling() {
        polling = false;
        handler.removeCallbacksAndMessages(null);
        manager.viewModel = null;
    }

    private void pollOnce() {
        if (polling) {
            conversations.scheduleConversationPoll();
            handler.postDelayed(this::pollOnce, POLL_INTERVAL_MS);
        }
    }

    @Override
    public void retryAt(int position) {
        if (position >= 0 && position < controller.conversation.messages.size()) {
            ChatItem item = controller.conversation.messages.get(position);
            controller.domain.worker.wrap(new RetryMessageTask(controller, item)).execute();
        }
    }
}
