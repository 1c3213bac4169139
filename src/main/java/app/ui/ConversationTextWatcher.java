/*
 * Keeps the chat composer and its send-enabled flag in step with the reply text on each edit.
 */
package app.ui;

import app.util.TextAndViewUtils;
import form.ObservableFlag;
import app.conversation2.ConversationController;

public class ConversationTextWatcher extends TextWatcherAdapter {

    public final ComposerView host;

    public ConversationTextWatcher(ComposerView host) {
        this.host = host;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        ChatPresenter action = host.presenter;

        // With no presenter there is nothing to update; a non-null presenter is assumed to be a
        // ChatScreen, since it is cast without a check.
        if (action != null) {
            ChatScreen chatScreen = (ChatScreen) action;
            chatScreen.composer.refresh();

            boolean enabled = charSequence != null
                    && !TextAndViewUtils.isBlank(charSequence.toString());
            ConversationController controller = chatScreen.controller;
            ObservableFlag sendEnabled = controller.sendEnabled;
            // Observers are notified only when the value flips, so typing more text after the
            // first character raises no extra events.
            if (enabled != sendEnabled.value) {
                sendEnabled.value = enabled;
                sendEnabled.notifyChange(sendEnabled);
            }
        }
    }
}
