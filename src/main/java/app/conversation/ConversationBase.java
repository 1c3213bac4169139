/*
 * Shared base for conversation controllers that hold one or several ConversationUser records, bind
 * them to a ConversationView, and react to poll results and issue-state changes. Subclasses decide
 * which conversations exist and which one is current. The base builds list items and titles from
 * them, matches conversations by identity, publish id or author id, and starts or retries polling.
 * handleLoadedConversations binds newly loaded items through the sender helper, passes them to the
 * subclass's mergeConversations and then to the view. Every method that uses view casts it to
 * ConversationViewModel, so any view assigned here must be one.
 */
package app.conversation;

import app.util.TextAndViewUtils;
import com.helpshift.util.ObservableList;
import com.helpshift.util.LogUtil;

import analytics.AnalyticsEvent;
import async.AsyncExecutor;
import app.util.CollectionUtils;
import dispatch.TaskDispatcher;
import entity.ConversationUser;
import loading.ConversationLoader;
import app.model.ChatItem;
import model.FooterState;
import app.model.LoadState;
import platform.AppConfig;
import platform.TitleResult;
import preferences.SettingsStore;
import result.Result;
import state.IssueState;
import ui.ConversationView;
import ui.ConversationViewModel;
import ui.PollRetryTask;
import utils.ConversationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ConversationBase implements ConversationActions,
        ConversationPoller.PollListener {

    public TaskDispatcher dispatcher;
    public ConversationPoller poller;
    public ConversationView view;
    public AsyncExecutor executor;
    public SettingsStore settings;
    public ConversationSender helper;
    public AppConfig provider;
    public ConversationLoader loader;
    /**
     * Cleared by handleLoadedConversations on both its empty and non-empty paths; being atomic, it
     * can be read and reset from different threads.
     */
    public AtomicBoolean fetching = new AtomicBoolean(false);

    /**
     * HISTORY is returned by the multi-conversation controller and SINGLE by the one-conversation
     * controller.
     */
    public enum ViewType {
        HISTORY, SINGLE
    }

    public ConversationBase(AppConfig provider,
                            TaskDispatcher dispatcher,
                            AsyncExecutor executor,
                            ConversationLoader loader,
                            ConversationSender helper) {
        this.provider = provider;
        this.dispatcher = dispatcher;
        this.executor = executor;
        this.loader = loader;
        // Settings come from the dispatcher rather than a parameter, so the dispatcher must
        // already carry its SettingsStore; isPolling and scheduleConversationPoll read it.
        this.settings = dispatcher.settings;
        this.helper = helper;
    }

    public abstract TitleResult getTitleResult();

    /**
     * The subtitle comes from the first in-memory item if there is one, or from the title if the
     * conversation is closed or the helper says no fetch is needed; otherwise the conversation is
     * fetched from the repository. A failed fetch leaves list as the empty in-memory list, which
     * also ends with the title. Returns null for a null conversation.
     */
    public TitleResult resolveTitle(ConversationUser conversation) {
        if (conversation == null) {
            return null;
        }
        String title = conversation.title;
        ObservableList<ChatItem> items = conversation.items;
        List<ChatItem> list = items;
        String subtitle;
        if (!CollectionUtils.isEmpty(list)) {
            subtitle = items.get(0).text;
        } else if (conversation.closed || !helper.shouldFetchMessages(conversation)) {
            subtitle = title;
        } else {
            Result answer = provider.getRepository()
                    .fetchConversation(conversation.conversationId);
            if (answer.success) {
                list = (List<ChatItem>) answer.value;
            }

            String lastText;
            if (!CollectionUtils.isEmpty(list)) {
                // Sorting in place first means the backward scan below finds the last visible item
                // in ConversationUtils order.
                ConversationUtils.sort(list);

                // Text of the item that follows the last visible one, empty if there is none.
                lastText = "";
                // Example: three items where item 0 is visible and items 1 and 2 are hidden. The
                // scan skips 2 and 1, stops at 0, and since 0 < 2 takes item 1's text. If item 2
                // is visible, lastText stays empty.
                int last = list.size() - 1;
                for (int i = last; i >= 0; i--) {
                    ChatItem item = list.get(i);
                    if (item.hidden) continue;
                    if (i < last) {
                        lastText = list.get(i + 1).text;
                    }
                    break;
                }
            } else {
                lastText = title;
            }

            // A blank lastText, including the empty value left when the newest item is visible or
            // none is visible, falls back to the title.
            subtitle = TextAndViewUtils.isBlank(lastText) ? title : lastText;
        }

        return new TitleResult(title, subtitle, 1);
    }

    public abstract ViewType getViewType();

    public abstract List<ConversationUser> getConversations();

    public abstract ConversationUser getCurrentConversation();

    public abstract void loadConversations();

    public abstract void markCurrentSelected();

    public abstract void addConversation(ConversationUser conversation);

    public abstract void mergeConversations(List<ConversationUser> others);

    public abstract void setView(ConversationView view);

    public abstract boolean isReplyEnabled();

    @Override
    public void onInboxPollFailure() {
        // Copying the field once means the null check and the cast use the same reference, even if
        // view is reassigned on another thread.
        ConversationView view = this.view;
        if (view != null) {
            ConversationViewModel viewModel = (ConversationViewModel) view;
            LogUtil.warn("Helpshift_ConvsatnlVM", "On conversation inbox poll failure");
            viewModel.setSyncing(false);
            // A retry is scheduled only if every condition holds: the app is online, no resolution
            // is pending, polling is not blocked, the current conversation is pollable, and the
            // screen is in the foreground or the conversation is resolved.
            if (viewModel.appConfig.isOnline()
                    && !viewModel.pendingResolution
                    && !viewModel.pollState.blocked
                    && viewModel.conversationManager.getCurrentConversation().isPollable()
                    && (viewModel.inForeground
                    || viewModel.conversationManager.getCurrentConversation().isResolved())) {
                viewModel.scheduler.schedule(new PollRetryTask(viewModel));
                viewModel.retryScheduled = true;
            }
        }
    }

    @Override
    public List<ConversationItem> getConversationItems() {
        List<ConversationUser> list = getConversations();
        ArrayList<ConversationItem> items = new ArrayList<>();

        if (CollectionUtils.isEmpty(list)) {
            return items;
        }

        for (int i = 0, len = list.size(); i < len; i++) {
            ConversationUser item = list.get(i);
            items.add(new ConversationItem(item.conversationId.longValue(), i, item.title, item.subtitle, item.date,
                    item.isResolved(), item.unread, item.closed));
        }

        return items;
    }

    @Override
    public boolean isCurrentConversation(ConversationUser conversation) {
        if (conversation == null) {
            return false;
        }

        ConversationUser current = getCurrentConversation();
        if (current == null) {
            return false;
        } else if (current == conversation) {
            return true;
        } else if (!TextAndViewUtils.isBlank(current.publishId)) {
            return current.publishId.equals(conversation.publishId);
        } else if (!TextAndViewUtils.isBlank(current.authorId)) {
            return current.authorId.equals(conversation.authorId);
        }

        return false;
    }

    @Override
    public boolean isPolling() {
        ConversationPoller poller = this.poller;
        return poller != null
                && poller.active
                && settings.isPollEnabled();
    }

    @Override
    public boolean isActive() {
        ConversationView view = this.view;
        return view != null && ((ConversationViewModel) view).active;
    }

    /**
     * Nothing happens without a view. For an unresolved current conversation, each status adjusts
     * the reply box and footer. It also sets flags for the menu refresh, the message refresh,
     * replyMode and rejected, and these are applied after the chain. For a resolved conversation,
     * only RESOLUTION_ACCEPTED and REJECTED act, and the status line is always refreshed.
     */
    public void updateIssueState(IssueState status) {
        ConversationView view = this.view;
        if (view != null) {
            ConversationViewModel viewModel = (ConversationViewModel) view;
            if (!viewModel.conversationManager.getCurrentConversation().isResolved()) {
                LogUtil.debug("Helpshift_ConvsatnlVM", "Changing conversation status to: " + status, null, null);
                ConversationUser conversation = viewModel.conversationManager.getCurrentConversation();
                boolean refreshMenu = true;
                boolean refreshMessages = true;
                boolean rejected = false;
                int replyMode = -1;
                // Reply mode 2 is also used for RESOLUTION_REJECTED; in-progress states skip the
                // message refresh.
                if (ConversationUtils.isInProgress(status)) {
                    viewModel.enableReply();
                    refreshMessages = false;
                    replyMode = 2;
                } else if (status == IssueState.RESOLUTION_REQUESTED) {
                    // Auto-resolution hides both the reply box and the resolution question.
                    // Otherwise the question is shown only when the SDK settings ask for it. In
                    // both cases the prompt is shown once, guarded by resolutionPrompt.shown.
                    if (conversation.autoResolution) {
                        viewModel.replyBox.setVisible(false);
                        viewModel.refreshReplyBox();
                        viewModel.resolutionQuestion.setVisible(false);
                        viewModel.footer.update(FooterState.NONE);
                    } else if (viewModel.sdkSettings.shouldShowResolutionQuestion()) {
                        viewModel.replyBox.setVisible(false);
                        viewModel.refreshReplyBox();
                        viewModel.resolutionQuestion.setVisible(true);
                        viewModel.footer.update(FooterState.NONE);
                    }
                    if (!viewModel.resolutionPrompt.shown) {
                        viewModel.showResolutionPrompt();
                    }
                    refreshMenu = false;
                } else if (status == IssueState.REJECTED) {
                    viewModel.handleRejected();
                    rejected = true;
                } else if (status == IssueState.RESOLUTION_ACCEPTED
                        || status == IssueState.RESOLUTION_EXPIRED) {
                    viewModel.renderer.setReplyText("");
                    if (viewModel.controller.shouldShowCsat(conversation)) {
                        viewModel.showFooter(FooterState.CSAT_RATING);
                        viewModel.sendEvent(AnalyticsEvent.CSAT_REQUESTED);
                    } else {
                        viewModel.showFooter(FooterState.START_NEW_CONVERSATION);
                    }
                } else if (status == IssueState.RESOLUTION_REJECTED) {
                    viewModel.renderer.showAgentTyping(false);
                    viewModel.enableReply();
                    viewModel.controller.setResolutionRejected(conversation, true);
                    replyMode = 2;
                } else if (status == IssueState.ARCHIVED) {
                    viewModel.showFooter(FooterState.ARCHIVAL_MESSAGE);
                } else if (status == IssueState.AUTHOR_MISMATCH) {
                    viewModel.showFooter(FooterState.AUTHOR_MISMATCH);
                } else if (status == IssueState.CLOSED && conversation.autoResolution) {
                    viewModel.showFooter(FooterState.START_NEW_CONVERSATION);
                }

                if (refreshMenu) {
                    viewModel.refreshMenu();
                }
                if (refreshMessages) {
                    viewModel.refreshMessages(false);
                }
                // These fields are written for every status, so a status with no branch resets
                // them to -1 and false.
                viewModel.renderer.replyMode = replyMode;
                viewModel.rejected = rejected;
                if (viewModel.inForeground) {
                    viewModel.attachmentButton.setVisible(false);
                }
            } else {
                // status must be non-null here, because switching on a null enum throws
                // NullPointerException.
                switch (status) {
                    case RESOLUTION_ACCEPTED:
                        viewModel.pendingResolution = false;
                        viewModel.showFooter(FooterState.START_NEW_CONVERSATION);
                        viewModel.refreshMenu();
                        break;
                    case REJECTED:
                        viewModel.pendingResolution = false;
                        viewModel.resetInput();
                        viewModel.handleRejected();
                        viewModel.refreshMenu();
                        break;
                    default:
                        break;
                }
                viewModel.refreshStatus();
            }
        }
    }

    /**
     * The load-more indicator is reset before anything else, so it clears even for an empty
     * result. An empty or null result still calls showConversations with an empty list, so the
     * view sees the load finish.
     */
    public void handleLoadedConversations(List<ConversationUser> conversations,
                                          boolean isAdd) {
        if (view != null) {
            ((ConversationViewModel) view).loadMoreIndicator.setState(LoadState.NONE);
        }

        if (CollectionUtils.isEmpty(conversations)) {
            fetching.set(false);
            if (view != null) {
                ((ConversationViewModel) view).showConversations(new ArrayList<ConversationUser>(), isAdd);
            }
            return;
        }

        ArrayList<ConversationUser> items = new ArrayList<>();
        for (ConversationUser conversation : conversations) {
            conversation.loadState = executor.defaultState;
            // Computed once per conversation before setConversation, then applied to every item of
            // that conversation.
            boolean selected = isCurrentConversation(conversation) &&
                    helper.isSelected(getCurrentConversation());
            helper.setConversation(conversation);
            for (ChatItem item : conversation.items) {
                item.bind(helper.dispatcher, helper.appConfig);
                helper.applyChatItem(item, selected);
                helper.attachItem(conversation, item);
            }
            items.add(conversation);
        }

        // Merging comes before showConversations, so the subclass's state already includes the new
        // conversations when the view is updated.
        mergeConversations(items);

        if (view != null) {
            ((ConversationViewModel) view).showConversations(items, isAdd);
        }

        // The flag is cleared only after the view has been given the items.
        fetching.set(false);
    }

    @Override
    public void scheduleConversationPoll() {
        ConversationUser conversation = getCurrentConversation();
        if (poller != null && !conversation.isResolved()
                && settings.isPollEnabled()) {
            ConversationPoller poller = this.poller;
            String publishId = conversation.publishId;
            // Locking on the poller together with the null-listener check lets only one caller
            // start a poll. A call made while a listener is installed does nothing. Each new task
            // gets the next requestCounter value.
            synchronized (poller) {
                if (poller.listener == null) {
                    poller.listener = this;
                    poller.publishId = publishId;
                    poller.cancelled = false;
                    poller.failed = false;
                    TaskDispatcher dispatcher = poller.dispatcher;
                    ConversationPoller.PollTask task =
                            poller.new PollTask(poller.requestCounter.incrementAndGet());
                    dispatcher.workers.submit(task).run();
                }
            }
        }
    }
}
