/*
 * Starts the attachment picker when the attach button of a screenshot request is tapped. It acts
 * only when the message has no attachment yet and attaching is enabled. Before launching, it
 * records the request's reference id and an attachment type on the controller and marks the picker
 * as launched in the view model. The same values then go into the picker's bundle.
 */
package chat.adapter;

import android.os.Bundle;
import android.view.View;

import app.model.ScreenshotRequestMessage;
import app.ui.ChatPresenter;
import app.conversation2.ConversationController;

public class ScreenshotRequestClickListener implements View.OnClickListener {

    public final AdminScreenshotRequestAdapter adapter;
    public final ScreenshotRequestMessage message;

    public ScreenshotRequestClickListener(AdminScreenshotRequestAdapter adapter, ScreenshotRequestMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        ScreenshotRequestMessage msg = message;
        // Both checks are repeated here because the button keeps its listener even after it is
        // hidden.
        if (!msg.hasAttachment && msg.attachEnabled) {
            BaseAdminMessageAdapter.MessageListener listener = adapter.listener;
            if (listener != null) {
                ConversationCallbacks callbacks = ((ChatPresenter) listener).callbacks;
                if (callbacks != null) {
                    ConversationController controller = (ConversationController) callbacks;
                    // The reference id and type are stored on the controller as well as in the
                    // bundle, so the controller holds them after the picker opens.
                    controller.refersId = msg.referenceId;
                    controller.attachmentType = 1;
                    // The view model is flagged before the launch call.
                    controller.renderer.viewModel.setAttachmentPickerLaunched(true);
                    // The bundle reads refers id and type back from the controller, so it carries
                    // exactly the values just stored.
                    Bundle bundle = new Bundle();
                    bundle.putInt("key_attachment_mode", 3);
                    bundle.putString("key_refers_id", controller.refersId);
                    bundle.putInt("key_attachment_type", controller.attachmentType);
                    controller.getSupportController().launchAttachmentPicker(bundle);
                }
            }
        }
    }
}
