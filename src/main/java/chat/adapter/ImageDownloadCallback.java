/*
 * Turns link callbacks into image events on the chat presenter. A text click reports the image as
 * ready; a link click reports the given thumbnail path as downloaded for the stored message. Both
 * do nothing while the adapter has no listener.
 */
package chat.adapter;

import app.model.ChatItem;
import app.ui.ChatPresenter;

import com.helpshift.util.LinkifyUtil;

public class ImageDownloadCallback implements LinkifyUtil.LinkCallback {
    public final ChatItem message;
    public final AdminMessageAdapter adapter;

    public ImageDownloadCallback(AdminMessageAdapter adapter, ChatItem message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onTextClick() {
        BaseMessageAdapter.ChatActionListener listener = adapter.listener;
        if (listener != null) {
            ((ChatPresenter) listener).onImageReady();
        }
    }

    @Override
    public void onLinkClick(String thumbnailPath) {
        // The path argument is forwarded unchanged, paired with the message captured at
        // construction.
        BaseMessageAdapter.ChatActionListener listener = adapter.listener;
        if (listener != null) {
            ((ChatPresenter) listener).onImageDownloaded(thumbnailPath, message);
        }
    }
}
