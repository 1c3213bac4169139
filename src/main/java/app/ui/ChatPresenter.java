/*
 * Handles the chat rows' callbacks and leaves the retry of a failed message to subclasses through
 * retryAt. Both click callbacks that carry a position go to retryAt. The copy menus put text on
 * the system clipboard, and callbacks that carry a URI open it like a link tap. The other
 * no-argument callbacks all fall to onAdminMessageClick, which does nothing here. The constructor
 * leaves callbacks, callback, conversationCallback and screen null; a subclass assigns them.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import app.conversation2.ConversationController;
import app.model.ChatItem;
import chat.adapter.BaseAdminMessageAdapter;
import chat.adapter.ChatView;
import chat.adapter.ConversationCallback;
import chat.adapter.ConversationCallbacks;

/**
 * What the chat's rows hand their clicks to: copy from a long press, retry of a failed message (under
 * each row's name for it), and taps on a message text or a link in it. callbacks and conversationCallback
 * are the chat's controller, callback and screen the chat screen.
 */
public abstract class ChatPresenter implements BaseAdminMessageAdapter.MessageListener {

    public final Context context;
    public ConversationCallbacks callbacks;
    public ConversationCallback callback;
    public ConversationController conversationCallback;
    public ChatView screen;

    public ChatPresenter(Context context) {
        this.context = context;
    }

    /** Sends the failed message at position again. */
    public abstract void retryAt(int position);

    public void onItemClick(int position) {
        retryAt(position);
    }

    public void onMessageClick(int position) {
        retryAt(position);
    }

    public void showContextMenu(ContextMenu menu, String text) {
        // The item uses the platform's own Copy string; returning true marks the menu click as
        // handled.
        menu.add(android.R.string.copy).setOnMenuItemClickListener(item -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has no label and carries the text as plain text.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        });
    }

    public void onCreatePublishIdContextMenu(ContextMenu menu, String publishId) {
        showContextMenu(menu, publishId);
    }

    // a tap on a message's text
    public void onAdminMessageClick() {
    }

    // a tap on a link in a message opens it
    public void onLinkClick(String uri, ChatItem message) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onImageReady() {
        // Image and download events that carry no URI do no more than a message tap, which does
        // nothing unless a subclass overrides it.
        onAdminMessageClick();
    }

    public void onImageDownloaded(String uri, ChatItem message) {
        // Events that carry a URI open it like a link tap; the message is passed along but not
        // used here.
        onLinkClick(uri, message);
    }

    public void onDownloadFailed() {
        onAdminMessageClick();
    }

    public void onDownloadSucceeded(String uri, ChatItem message) {
        onLinkClick(uri, message);
    }

    public void onAttachmentCancelled() {
        onAdminMessageClick();
    }

    public void onAttachmentUploaded(String uri, ChatItem message) {
        onLinkClick(uri, message);
    }
}
