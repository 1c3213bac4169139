/*
 * Binds a sent user text row in the user text layout, drawn italic at 55 percent opacity with a
 * trailing non-breaking space. createViewHolder adjusts the bubble container's layout params
 * through the base adapter and makes the holder the context-menu listener of its text. bindMessage
 * fills in the text, accessibility label, flags and date without looking at any send status.
 */
package chat.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

import app.model.ChatItem;
import app.model.MessageFlags;
import app.ui.ChatPresenter;

/**
 * Shows a sent user message italic and faded. There is no status handling and no
 * retry button.
 */
public class UserSentMessageAdapter extends BaseAdminMessageAdapter {
    public UserSentMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_user, parent, false);
        UserSentMessageViewHolder viewHolder = new UserSentMessageViewHolder(view);
        // The layout params are adjusted once per holder, at creation, not on each bind.
        applyLayoutParams(viewHolder.container.getLayoutParams());
        viewHolder.messageText.setOnCreateContextMenuListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void bindMessage(RecyclerView.ViewHolder viewHolder, ChatItem item) {
        UserSentMessageViewHolder holder = (UserSentMessageViewHolder) viewHolder;
        // Setting message text
        holder.messageText.setText(formatTimestamp(item.body) + "\u00a0");
        TextView textView = holder.messageText;
        // The italic style is added to the current typeface. Both it and the 0.55 alpha are set on
        // every bind, so recycled holders look the same.
        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
        textView.setAlpha(0.55f);
        String containerDesc = context.getString(R.string.hs__user_sent_message_voice_over, item.getSenderName());
        holder.layout.setContentDescription(containerDesc);
        // The text gets null instead of a callback, unlike the admin adapters, which pass one
        // callback per item.
        setClickListener(holder.messageText, null);
        MessageFlags flags = item.flags;
        // applyFlags receives the container and the flags before the date is set. The flags are
        // read without a null check.
        applyFlags(holder.container, flags);
        holder.dateText.setText(item.getText());
        setVisible(holder.dateText, flags.showDate);
    }
    public final class UserSentMessageViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public final TextView messageText;
        public final TextView dateText;
        public final FrameLayout container;
        public final View layout;

        public UserSentMessageViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.user_message_text);
            dateText = (TextView) itemView.findViewById(R.id.user_date_text);
            container = (FrameLayout) itemView.findViewById(R.id.user_message_container);
            layout = itemView.findViewById(R.id.user_text_message_layout);
        }

        /**
         * The menu gets the displayed text, including the trailing non-breaking space.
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
