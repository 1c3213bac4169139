/*
 * Hands a finished setup over to the chat. From the setup fragment it reaches the parent support
 * fragment's chat presenter and asks it to show the conversation, passing an empty map.
 */
package app.conversation2;

import com.helpshift.util.LogUtil;

import java.util.HashMap;

import chat.ChatPresenter;
import domain.Task;
import setup.ConversationSetupFragment;
import support.SupportFragment;

public class SetupCompleteTask extends Task {

    public final ConvSetupPresenter controller;

    public SetupCompleteTask(final ConvSetupPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // A null fragment means the setup screen is gone, so completion is dropped.
        if(controller.fragment != null) {
            LogUtil.debug("Helpshift_ConvStpVM", "Handling setup complete.", null, null);
            // Requires a ConversationSetupFragment inside a SupportFragment that has a chat
            // presenter.
            final ChatPresenter chatPresenter =
                    ((SupportFragment) ((ConversationSetupFragment) controller.fragment).getParentFragment()).chatPresenter;
            chatPresenter.showConversation(new HashMap<>());
        }
    }

}
