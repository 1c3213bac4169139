/*
 * Builds a ChatScreen over the inflated layout and makes itself the controller's host, so the
 * controller can open the image picker; the picked file comes back in onActivityResult and is sent
 * off the UI thread by SendAttachmentTask. Polling and the controller's visible flag follow
 * onResume and onPause. SupportFragment calls refresh to reload the chat it already shows instead
 * of replacing the fragment.
 */
package support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import app.conversation.ChatFragmentHost;
import app.conversation2.SessionListener;
import app.ui.ChatScreen;
import com.helpshift.R;
import com.helpshift.support.Support;
import ma.BaseFragment;

/** The conversation: the chat screen, shown again when the SDK's data changes (SessionListener). */
public class ConversationalFragment extends BaseFragment implements ChatFragmentHost {

    public ChatScreen chatScreen;
    public SessionListener sessionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__conversational_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatScreen = new ChatScreen(view);
        sessionListener = new SessionListener(Support.dispatcher, this);
        chatScreen.controller.supportController = this;
        // The composer passes an empty Bundle, so getString finds no key_refers_id and refersId
        // becomes null.
        chatScreen.composer.attachmentButton.setOnClickListener(v -> launchAttachmentPicker(new Bundle()));
    }

    // the composer's pick answers no request; a screenshot request's pick answers it (key_refers_id)
    @Override
    public void launchAttachmentPicker(Bundle arguments) {
        chatScreen.controller.refersId = arguments.getString("key_refers_id");
        // Uses the request code of NewConversationFragment, so both fragments check the same
        // value, 1.
        startActivityForResult(new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT).setType("image/*"),
                NewConversationFragment.PICK_ATTACHMENT);
    }

    // the picked file goes to the conversation
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, cancelled or not, before the request code is even checked.
        chatScreen.controller.renderer.viewModel.setAttachmentPickerLaunched(false);
        if (requestCode == NewConversationFragment.PICK_ATTACHMENT && resultCode == android.app.Activity.RESULT_OK
                && data != null && data.getData() != null) {
            attachment.Attachment attachment = new attachment.Attachment();
            attachment.filePath = data.getData().getPath();
            // The refers id saved when the picker opened travels with the attachment.
            attachment.refersId = chatScreen.controller.refersId;
            Support.dispatcher.runAsync(new app.conversation2.SendAttachmentTask(chatScreen.controller, attachment));
        }
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle(getString(R.string.hs__conversation_header));
        chatScreen.controller.visible = true;
        chatScreen.startPolling();
    }

    @Override
    public void onPause() {
        chatScreen.controller.visible = false;
        chatScreen.stopPolling();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Support.dispatcher.updateNotifier.listeners.remove(sessionListener);
        // Removed from the notifier and unlinked, so the listener no longer holds this fragment
        // once its view is gone.
        sessionListener.parentFragment = null;
        super.onDestroyView();
    }

    public void refresh() {
        // Null until onViewCreated runs, so an early refresh does nothing.
        if (chatScreen != null) {
            chatScreen.load();
        }
    }
}
