/*
 * Renders a request for a screenshot from an admin. It shows a title, an attach button, the date
 * and an avatar. The button shows only when the message has no attachment yet and the attachment
 * config allows some image type. That answer is worked out once per message and cached on it.
 * Button taps go to ScreenshotRequestClickListener. Link and text taps in the message text go to
 * ScreenshotUploadCallback.
 */
package chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatItem;
import app.model.MessageFlags;
import app.model.ScreenshotRequestMessage;

import com.helpshift.R;
import com.helpshift.util.ThemeUtils;
import com.helpshift.views.CircleImageView;

public class AdminScreenshotRequestAdapter extends BaseAdminMessageAdapter {

    public AdminScreenshotRequestAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem item) {
        ScreenshotRequestHolder view = (ScreenshotRequestHolder) holder;
        ScreenshotRequestMessage msg = (ScreenshotRequestMessage) item;

        view.messageText.setText(getTitle(msg.titleKey));
        // Find if image type is allowed
        // We check only if mime type starts with image/ or is */*
        if (msg.imageAllowed == null) {
            // A null imageAllowed means not yet computed; the result is stored on the message, so
            // later binds skip the loop.
            msg.imageAllowed = false;
            // For example, types application/pdf then image/png set true at the second entry,
            // while video/mp4 alone leaves false.
            for (String type : msg.attachmentConfig.allowedTypes.getTypes()) {
                if (type.startsWith("image/") || type.equals("*/*")) {
                    msg.imageAllowed = true;
                    break;
                }
            }
        }
        // The button hides as soon as an attachment exists, even when images are allowed.
        boolean showButton = !msg.hasAttachment && msg.imageAllowed;
        setVisible(view.attachButton, showButton);

        MessageFlags flags = msg.flags;
        // The admin bubble is the default background; the rounded flag swaps in the rounded
        // bubble, tinted with the admin bubble colour.
        int drawableId = R.drawable.hs__chat_bubble_admin;
        if (flags.rounded) {
            drawableId = R.drawable.hs__chat_bubble_rounded;
        }
        ThemeUtils.setTintedBackground(context,
                view.bubbleLayout,
                drawableId,
                R.attr.hs__chatBubbleAdminBackgroundColor);

        // The text is only updated when the date is shown, while visibility is set on every bind.
        if (flags.showDate) {
            view.dateText.setText(msg.getDateText());
        }
        setVisible(view.dateText, flags.showDate);

        // The listener is set whatever the button's visibility; the listener itself checks
        // hasAttachment and attachEnabled before acting.
        view.attachButton.setOnClickListener(new ScreenshotRequestClickListener(this, msg));
        view.messageLayout.setContentDescription(getContentDescription(msg));

        // Hands the message text a callback that reports link and text taps for this message to
        // the presenter.
        setUploadCallback(view.messageText, new ScreenshotUploadCallback(this, msg));

        setAvatar(msg, view.avatarView);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View holder = inflater.inflate(R.layout.hs__msg_request_screenshot, parent, false);
        return new ScreenshotRequestHolder(holder);
    }


    public final class ScreenshotRequestHolder extends RecyclerView.ViewHolder {
        public final View messageLayout;
        public final TextView messageText;
        public final Button attachButton;
        public final LinearLayout bubbleLayout;
        public final TextView dateText;
        public final CircleImageView avatarView;

        public ScreenshotRequestHolder(View itemView) {
            super(itemView);
            messageLayout = itemView.findViewById(R.id.agent_screenshot_request_message_layout);
            messageText = (TextView) itemView.findViewById(R.id.admin_attachment_request_text);
            attachButton = (Button) itemView.findViewById(R.id.admin_attach_screenshot_button);
            bubbleLayout = (LinearLayout) itemView.findViewById(R.id.admin_message);
            dateText = (TextView) itemView.findViewById(R.id.admin_date_text);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar_image_view);

            // The background is tinted once here; each bind then replaces it through
            // setTintedBackground.
            Drawable drawable = bubbleLayout.getBackground();
            ThemeUtils.tintDrawable(context, drawable, R.attr.hs__chatBubbleAdminBackgroundColor);
        }
    }
}
