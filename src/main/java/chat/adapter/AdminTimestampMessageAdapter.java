/*
 * Binds an admin message row in the same layout, and in the same order, as the plain admin
 * adapter. The text is marked as secondary: it is set italic at 55 percent opacity. Link clicks go
 * through AdminActionCallback, which reports text and link clicks to the presenter. A blank body
 * hides the row; any other body fills in the text, bubble, date, accessibility label, click
 * callback and avatar. The holder is also the context-menu listener of its message text.
 */
package chat.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
 * Uses the same admin layout as AdminMessageAdapter. The text is shown italic and faded, and
 * clicks report through AdminActionCallback.
 */
public class AdminTimestampMessageAdapter extends BaseAdminMessageAdapter {
    public AdminTimestampMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_admin, parent, false);
        AdminTimestampViewHolder viewHolder = new AdminTimestampViewHolder(view);
        viewHolder.messageText.setOnCreateContextMenuListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void bindMessage(RecyclerView.ViewHolder viewHolder, ChatItem item) {
        AdminTimestampViewHolder holder = (AdminTimestampViewHolder) viewHolder;
        // When the text is blank, the row is hidden and nothing else is bound.
        if (TextAndViewUtils.isBlank(item.body)) {
            holder.layout.setVisibility(View.GONE);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            // A non-breaking space is appended after the formatted text, so a body "Hi" is shown
            // as "Hi" followed by one U+00A0 character.
            holder.messageText.setText(formatTimestamp(item.body) + "\u00a0");
            TextView textView = holder.messageText;
            // The italic style is applied on top of the view's current typeface. The italic and
            // the 0.55 alpha are both set again on every visible bind.
            textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
            textView.setAlpha(0.55f);
            MessageFlags flags = item.flags;
            boolean isRounded = flags.isRounded;
            com.helpshift.util.ThemeUtils.setTintedBackground(context, holder.container, isRounded ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin, R.attr.hs__chatBubbleAdminBackgroundColor);
            holder.dateText.setText(item.getText());
            setVisible(holder.dateText, flags.showDate);
            holder.layout.setContentDescription(getContentDescription(item));
            // The callback keeps this adapter and the item. Its clicks therefore read the listener
            // at click time and report the message bound here.
            setClickListener(holder.messageText, new AdminActionCallback(this, item));
            bindAvatar(item, holder.avatarView);
        }
    }

    public final class AdminTimestampViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public final View layout;
        public final TextView messageText;
        public final TextView dateText;
        public final View container;
        public final CircleImageView avatarView;

        public AdminTimestampViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.admin_text_message_layout);
            messageText = (TextView) itemView.findViewById(R.id.admin_message_text);
            dateText = (TextView) itemView.findViewById(R.id.admin_date_text);
            container = itemView.findViewById(R.id.admin_message_container);
            avatarView = (CircleImageView) itemView.findViewById(R.id.avatar_image_view);
        }

        /**
         * The menu gets the text as it is now displayed, including the trailing non-breaking space
         * added in bindMessage.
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
