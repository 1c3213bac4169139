/*
 * Inflates and binds one admin text row in the chat list. createViewHolder builds the holder and
 * makes it the context-menu listener of the message text. bindMessage then either hides the row
 * for a blank body, or fills in the text, bubble, date, accessibility label, click callback and
 * avatar from the item. The listener on the base adapter receives context-menu requests, and each
 * call is guarded by a null check.
 */
package chat.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TextAndViewUtils;
import com.helpshift.R;
import com.helpshift.views.CircleImageView;

import app.model.ChatItem;
import app.model.MessageFlags;
import app.ui.ChatPresenter;

/**
 * Binds admin text rows. The hidden case is decided from the message text alone, before any other
 * field of the item is read.
 */
public class AdminMessageAdapter extends BaseAdminMessageAdapter {
    public AdminMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        AdminMessageViewHolder viewHolder = new AdminMessageViewHolder(view);
        viewHolder.messageText.setOnCreateContextMenuListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void bindMessage(RecyclerView.ViewHolder viewHolder, ChatItem item) {
        AdminMessageViewHolder holder = (AdminMessageViewHolder) viewHolder;
        // When the message text is blank, the whole row is hidden and nothing else is
        // bound, so the holder keeps whatever it showed before.
        if (TextAndViewUtils.isBlank(item.body)) {
            holder.layout.setVisibility(View.GONE);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            holder.messageText.setText(formatTimestamp(item.body));
            // The flags decide the bubble drawable and whether the date shows. item.flags is read
            // without a null check, so every non-blank item must carry flags.
            MessageFlags flags = item.flags;
            boolean isRounded = flags.isRounded;
            // A rounded flag picks the rounded bubble, otherwise the admin bubble is used. Either
            // one is tinted with the theme's admin bubble color attribute.
            com.helpshift.util.ThemeUtils.setTintedBackground(context, holder.container, isRounded ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin, R.attr.hs__chatBubbleAdminBackgroundColor);
            holder.dateText.setText(item.getText());
            setVisible(holder.dateText, flags.showDate);
            holder.layout.setContentDescription(getContentDescription(item));
            // A new callback is built on each bind, so it refers to the item now shown and not to
            // one the recycled holder showed before.
            setClickListener(holder.messageText, new ImageDownloadCallback(this, item));
            bindAvatar(item, holder.avatarView);
        }
    }

    public final class AdminMessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public final View layout;
        public final TextView messageText;
        public final TextView dateText;
        public final View container;
        public final CircleImageView avatarView;

        public AdminMessageViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.admin_text_message_layout);
            messageText = (TextView) itemView.findViewById(R.id.admin_message_text);
            dateText = (TextView) itemView.findViewById(R.id.admin_date_text);
            container = itemView.findViewById(R.id.admin_message_container);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar_image_view);
        }

        /**
         * Passes the current text of the long-pressed view to the presenter's menu. The cast of v
         * to TextView holds because only messageText gets this listener.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null) {
                String text = ((TextView) v).getText().toString();
                ((ChatPresenter) listener).showContextMenu(menu, text);
            }
        }
    }
}
