/*
 * Refreshes the chat whenever the dispatcher's update notifier fires. It registers itself at
 * construction. On each update it posts a UI task that goes from the host fragment to its parent
 * support fragment and asks that fragment's chat presenter to refresh.
 */
package app.conversation2;

import chat.ChatPresenter;
import app.conversation.ChatFragmentHost;
import domain.Task;
import dispatch.TaskDispatcher;
import events.UpdateNotifier;
import support.ConversationalFragment;
import support.SupportFragment;

public class SessionListener implements UpdateNotifier.UpdateListener {

    public final TaskDispatcher dispatcher;
    public ChatFragmentHost parentFragment;

    public SessionListener(final TaskDispatcher dispatcher, final ChatFragmentHost parentFragment) {
        this.dispatcher = dispatcher;
        this.parentFragment = parentFragment;
        dispatcher.updateNotifier.addListener(this);
    }

    @Override
    public void onUpdate() {
        dispatcher.runOnUi(new Task() {
            @Override
            public void run() {
                // parentFragment is read when the task runs, so a host cleared after posting skips
                // the refresh.
                final ChatFragmentHost host = parentFragment;
                if (host != null) {
                    final ChatPresenter chatPresenter =
                            ((SupportFragment) ((ConversationalFragment) host).getParentFragment()).chatPresenter;
                    // A missing chat presenter is skipped here rather than dereferenced.
                    if (chatPresenter != null)
                        chatPresenter.refresh();
                }
            }
        });
    }
}
