/*
 * Renders a review request from an admin as a chat bubble. The text is a fixed string resource,
 * and an action button is shown unless the message hides it. The bubble background, the date and
 * the avatar follow the message flags. The button only gets a ReviewRequestClickListener when the
 * message allows the action. Otherwise its listener is cleared, so a recycled row cannot act on an
 * earlier message.
 */
package chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatItem;
import app.model.MessageFlags;
import app.model.ReviewRequestMessage;

import com.helpshift.R;
import com.helpshift.util.ThemeUtils;
import com.helpshift.views.CircleImageView;

public class AdminReviewRequestAdapter extends BaseAdminMessageAdapter {

    public AdminReviewRequestAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem item) {
        ReviewRequestHolder view = (ReviewRequestHolder) holder;
        ReviewRequestMessage msg = (ReviewRequestMessage) item;

        // The text comes from a resource, not from the message, so every review request reads the
        // same.
        view.messageText.setText(R.string.hs__review_request_message);
        // Visibility is set both ways so a recycled button never stays hidden or shown from a
        // previous item.
        if (msg.buttonHidden) {
            view.actionButton.setVisibility(View.GONE);
        } else {
            view.actionButton.setVisibility(View.VISIBLE);
        }

        MessageFlags flags = msg.flags;
        // The admin bubble is the default background; the rounded flag swaps in the rounded
        // bubble, and either is tinted with the admin bubble colour.
        int drawableId = R.drawable.hs__chat_bubble_admin;
        if (flags.rounded) {
            drawableId = R.drawable.hs__chat_bubble_rounded;
        }
        ThemeUtils.setTintedBackground(context,
                view.messageContainer,
                drawableId,
                R.attr.hs__chatBubbleAdminBackgroundColor);

        // The text is only updated when the date is shown, while visibility is set on every bind.
        if (flags.showDate) {
            view.dateText.setText(msg.getDateText());
        }
        setVisible(view.dateText, flags.showDate);

        // Clearing the listener when the action is disabled stops a recycled button from firing a
        // listener bound for an earlier message.
        if (msg.actionEnabled) {
            view.actionButton.setOnClickListener(new ReviewRequestClickListener(this, msg));
        } else {
            view.actionButton.setOnClickListener(null);
        }

        view.messageLayout.setContentDescription(getContentDescription(msg));
        setAvatar(msg, view.avatarView);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with the parent's context rather than the adapter's stored context.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View holder = inflater.inflate(R.layout.hs__msg_review_request, parent, false);
        return new ReviewRequestHolder(holder);
    }


    /**
     * Caches the row's children once per inflated view.
     */
    public final class ReviewRequestHolder extends RecyclerView.ViewHolder {
        public final View messageLayout;
        public final TextView messageText;
        public final Button actionButton;
        public final TextView dateText;
        public final View messageContainer;
        public final CircleImageView avatarView;

        public ReviewRequestHolder(View itemView) {
            super(itemView);
            messageLayout = itemView.findViewById(R.id.admin_review_message_layout);
            messageText = (TextView) itemView.findViewById(R.id.review_request_message);
            actionButton = (Button) itemView.findViewById(R.id.review_request_button);
            dateText = (TextView) itemView.findViewById(R.id.review_request_date);
            messageContainer = itemView.findViewById(R.id.review_request_message_container);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar_image_view);
        }
    }
}
