/*
 * Holds the chat screen's widget states and ties itself to its collaborators: the constructor
 * registers it as conversationManager's view and as the renderer's viewModel, so calls from either
 * land here. Methods mostly flip widget visibility: showFooter hides the reply area, enableReply
 * brings it back, and refreshReplyBox follows each change of the reply box so the attachment
 * button matches it. Loaded conversations flow through showConversations into the controller's
 * conversation.
 */
package ui;

import analytics.AnalyticsEvent;
import analytics.SupportAnalytics;
import app.conversation.ConversationBase;
import app.conversation.ConversationRenderer;
import app.conversation2.ConversationController;
import app.model.ChatItem;
import entity.ConversationUser;
import java.util.ArrayList;
import java.util.List;
import model.FooterState;
import platform.AppConfig;
import preferences.SettingsStore;

/**
 * The view-model of the open chat (viewmodel.ConversationViewModel extends it): which parts of the
 * chat screen show, for the conversations of conversationManager, whose items go to the controller's
 * ConversationModel.
 */
public class ConversationViewModel implements ConversationView {

    /**
     * Three seconds; Scheduler waits this long before running a task.
     */
    public static final long POLL_RETRY_DELAY_MS = 3000;

    public final AppConfig appConfig;
    public final SettingsStore sdkSettings;
    public final ConversationBase conversationManager;
    public final ConversationController controller;
    public final ConversationRenderer renderer;
    public final ReplyWidget replyBox = new ReplyWidget();
    public final ReplyWidget attachmentButton = new ReplyWidget();
    public final ConfirmationWidget resolutionQuestion = new ConfirmationWidget();
    public final ConfirmationWidget resolutionPrompt = new ConfirmationWidget();
    public final FooterWidget footer = new FooterWidget();
    public final LoadMoreIndicator loadMoreIndicator = new LoadMoreIndicator();
    public final PollState pollState = new PollState();
    public final Scheduler scheduler = new Scheduler();
    public boolean active;
    public boolean inForeground;
    public boolean syncing;
    public boolean pendingResolution;
    public boolean retryScheduled;
    public boolean rejected;
    // the menu offers a new conversation
    public boolean newConversationMenu;
    // the attachment picker is open, until the picked file (or none) comes back
    public boolean attachmentPickerLaunched;

    public static class PollState {
        public boolean blocked;
    }

    // runs a task on the UI thread after the retry delay
    public class Scheduler {
        public void schedule(Runnable task) {
            controller.conversation.dispatcher.uiHandler.postDelayed(task, POLL_RETRY_DELAY_MS);
        }
    }

    public ConversationViewModel(AppConfig appConfig, SettingsStore sdkSettings, ConversationBase conversationManager,
                                 ConversationController controller, ConversationRenderer renderer) {
        this.appConfig = appConfig;
        this.sdkSettings = sdkSettings;
        this.conversationManager = conversationManager;
        this.controller = controller;
        this.renderer = renderer;
        // Back-links are set while constructing, so both collaborators point here before any
        // method is called.
        conversationManager.view = this;
        renderer.viewModel = this;
    }

    public void setAttachmentPickerLaunched(boolean launched) {
        attachmentPickerLaunched = launched;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public void enableReply() {
        replyBox.setVisible(true);
        // Resets the footer to NONE, which refreshStatus requires before it shows an
        // end-of-conversation footer.
        footer.update(FooterState.NONE);
        refreshReplyBox();
    }

    // the attachment button goes with the reply box
    public void refreshReplyBox() {
        // E.g. reply box hidden gives no attachment button, whatever allowUserAttachments says;
        // shown with the setting on gives the button.
        attachmentButton.setVisible(replyBox.visible && sdkSettings.isEnabled("allowUserAttachments"));
    }

    public void showResolutionPrompt() {
        pendingResolution = true;
        resolutionPrompt.setVisible(true);
    }

    public void showFooter(FooterState state) {
        // The reply box hides first so refreshReplyBox hides the attachment button with it; the
        // resolution prompt is left as it is.
        replyBox.setVisible(false);
        refreshReplyBox();
        resolutionQuestion.setVisible(false);
        footer.update(state);
    }

    public void handleRejected() {
        showFooter(FooterState.REJECTED_MESSAGE);
    }

    public void sendEvent(AnalyticsEvent event) {
        SupportAnalytics.record(event);
    }

    public void refreshMenu() {
        // Offered only once the current conversation is resolved; getCurrentConversation must not
        // return null here.
        newConversationMenu = conversationManager.getCurrentConversation().isResolved();
    }

    @Override
    public void refreshMessages(boolean scrollToBottom) {
        controller.refresh();
    }

    public void resetInput() {
        renderer.setReplyText("");
        renderer.replyMode = -1;
    }

    // the footer of a conversation that has ended
    public void refreshStatus() {
        ConversationUser conversation = conversationManager.getCurrentConversation();
        // E.g. resolved with footer NONE: CSAT_RATING if the controller wants a rating, else
        // START_NEW_CONVERSATION; a footer already shown, such as REJECTED_MESSAGE, is kept.
        if (conversation.isResolved() && footer.state == FooterState.NONE) {
            showFooter(controller.shouldShowCsat(conversation) ? FooterState.CSAT_RATING
                    : FooterState.START_NEW_CONVERSATION);
        }
    }

    // hands the loaded conversations' items to the chat list (isAdd: an older page)
    public void showConversations(List<ConversationUser> conversations, boolean isAdd) {
        List<ChatItem> items = new ArrayList<>();
        // Items are flattened in list order, e.g. A with two items and B with one give A1, A2, B1;
        // an empty list still passes an empty list with isAdd.
        for (ConversationUser conversation : conversations) {
            items.addAll(conversation.items);
        }
        controller.conversation.setMessages(items, isAdd);
    }
}
