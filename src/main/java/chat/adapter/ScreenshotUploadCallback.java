/*
 * Forwards taps on the screenshot request text to the presenter. A plain text tap reports
 * onAttachmentCancelled. A link tap reports onAttachmentUploaded with the link's reference id and
 * the bound message. Both do nothing when the adapter has no listener.
 */
package chat.adapter;

import com.helpshift.util.LinkifyUtil;

import app.model.ScreenshotRequestMessage;
import app.ui.ChatPresenter;

public class ScreenshotUploadCallback implements LinkifyUtil.LinkCallback {

    public final AdminScreenshotRequestAdapter adapter;
    public final ScreenshotRequestMessage item;

    public ScreenshotUploadCallback(AdminScreenshotRequestAdapter adapter, ScreenshotRequestMessage item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onTextClick() {
        // A null listener turns the tap into a no-op; otherwise it must be a ChatPresenter.
        BaseAdminMessageAdapter.MessageListener listener = adapter.listener;
        if (listener != null) {
            ((ChatPresenter) listener).onAttachmentCancelled();
        }
    }

    @Override
    public void onLinkClick(String refId) {
        // The reference id comes from the tapped link, while the message is the one captured at
        // bind time.
        BaseAdminMessageAdapter.MessageListener listener = adapter.listener;
        if (listener != null) {
            ((ChatPresenter) listener).onAttachmentUploaded(refId, item);
        }
    }
}
