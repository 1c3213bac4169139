/*
 * Extends the UI conversation view-model with what polling and the bot's option questions need:
 * the user account, the inbox DAO, a mode and an attachment flag. The current conversation comes
 * from the inherited conversationManager and is passed on only while it is an active Conversation.
 * A bot question is read from the controller's last message. The user's pick, or the skip label,
 * is sent back as a plain reply through the controller's domain worker. The inner PollListener
 * ties a poll callback to one creation request id and to the view-model instance that created it.
 */
package viewmodel;

import account.UserAccount;
import app.conversation.ConversationBase;
import app.conversation.ConversationRenderer;
import app.conversation2.ConversationController;
import callback.PollerCallback;
import conversation.Conversation;
import entity.ConversationUser;
import inbox.ConversationInboxDao;
import platform.AppConfig;
import preferences.SettingsStore;

/**
 * A ui.ConversationViewModel with what the poll reads: the user, the inbox, the chat's mode and
 * whether attachments are blocked.
 */
public class ConversationViewModel extends ui.ConversationViewModel {
    public final UserAccount user;
    public final ConversationInboxDao inboxDao;
    public int mode;
    public boolean attachmentBlocked;

    public ConversationViewModel(AppConfig appConfig, SettingsStore sdkSettings, ConversationBase conversationManager,
            ConversationController controller, ConversationRenderer renderer, UserAccount user,
            ConversationInboxDao inboxDao) {
        // The parent class receives the other collaborators; conversationManager and controller,
        // used below, are its fields.
        super(appConfig, sdkSettings, conversationManager, controller, renderer);
        this.user = user;
        this.inboxDao = inboxDao;
    }

    /** The chat's current conversation while it is active, else null. */
    public Conversation getActiveConversation() {
        ConversationUser current = conversationManager.getCurrentConversation();
        // Returns null when the current conversation is not a Conversation, including when it is
        // null (instanceof is false for null), and also when it is not active.
        return current instanceof Conversation && ((Conversation) current).isActive() ? (Conversation) current : null;
    }

    /** The user picked an option of the bot's question (or skipped it): the pick is the reply. */
    public void onOptionSelected(app.model.OptionsMessage message, input.OptionSet.Option option, boolean skip) {
        // When skip is true, option is never read, so it may be null; the reply is then the
        // payload's skip label.
        String reply = skip ? message.payload.skipLabel : option.text;
        // The reply goes out as a SendMessageTask, which the controller's domain worker wraps
        // before execute runs it.
        controller.domain.worker.wrap(new app.conversation2.SendMessageTask(controller, reply)).execute();
    }

    /** The options of the bot's question (the chat's last message) as the picker lists them. */
    public java.util.List<app.conversation2.OptionItem> getOptions() {
        java.util.List<app.conversation2.OptionItem> items = new java.util.ArrayList<>();
        // Any other last message, or none at all, yields an empty list rather than null.
        if (controller.lastMessage instanceof app.model.OptionsMessage) {
            for (input.OptionSet.Option option : ((app.model.OptionsMessage) controller.lastMessage).payload.options) {
                // Only each option's text is carried over, in the payload's order.
                items.add(new app.conversation2.OptionItem(option.text));
            }
        }
        return items;
    }

    /** The view-model's side of one poll: the creation request it waits for. */
    public class PollListener implements PollerCallback {
        /**
         * outer lets code that holds the listener reach the view-model that created it, for
         * example its user and inbox.
         */
        public final ConversationViewModel outer = ConversationViewModel.this;
        public final String requestId;

        /**
         * Created with viewModel.new PollListener(id), so each listener is bound to one view-model
         * instance.
         */
        public PollListener(String requestId) {
            this.requestId = requestId;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        /**
         * Returns the enclosing view-model's controller, read at the time of the call.
         */
        public ConversationController getController() {
            return controller;
        }
    }
}
