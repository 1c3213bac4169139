/*
 * Binds a user text message whose look follows its send status. bindMessage sets the text first.
 * From the status it then picks the alpha, the date text and color, the accessibility label,
 * whether the text is enabled, whether the retry button shows and whether the click callback is
 * cleared, and applies all of these after the switch. The holder serves both as the context-menu
 * listener of the text and as the retry button's click listener, which reports its adapter
 * position to the presenter.
 */
package chat.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

import app.model.ChatItem;
import app.model.MessageFlags;
import app.model.MessageStatus;
import app.model.UserMessage;
import app.ui.ChatPresenter;

public class UserTextMessageAdapter extends BaseAdminMessageAdapter {
    public UserTextMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(RecyclerView.ViewHolder viewHolder, ChatItem item) {
        UserTextMessageViewHolder holder = (UserTextMessageViewHolder) viewHolder;
        // Only UserMessage items may be routed here; any other type fails the cast.
        UserMessage message = (UserMessage) item;
        MessageStatus status = message.status;
        String dateString = "";
        String containerDesc = "";
        boolean showRetryButton = false;

        // The message text shows the message.
        holder.messageText.setText(formatTimestamp(message.body));

        // The defaults are the values for a sent message: the secondary date color, full opacity
        // and enabled text.
        int textColor = com.helpshift.util.ThemeUtils.getColor(context, android.R.attr.textColorSecondary);
        float messageAlpha = 1.0f;
        boolean setBinding = false;
        boolean isTextEnabled = true;

        // Example: UNSENT_RETRYABLE gives 0.5 alpha, the retry button, the failure text in the
        // error color and the failed-message label, and leaves the click callback untouched. SENT
        // keeps the defaults, shows the message's own text as the date and clears the click
        // callback.
        switch (status) {
            case UNSENT_RETRYABLE:
                messageAlpha = 0.5f;
                showRetryButton = true;
                textColor = com.helpshift.util.ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                dateString = context.getString(R.string.hs__sending_fail_msg);
                containerDesc = context.getString(R.string.hs__user_failed_message_voice_over);
                break;

            case SENDING:
                messageAlpha = 0.5f;
                // A message that is being sent has its text view disabled; every other status
                // enables it again below.
                isTextEnabled = false;
                dateString = context.getString(R.string.hs__sending_msg);
                containerDesc = context.getString(R.string.hs__user_sending_message_voice_over);
                break;

            case UNSENT_NOT_RETRYABLE:
                messageAlpha = 0.5f;
                textColor = com.helpshift.util.ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                dateString = context.getString(R.string.hs__sending_fail_msg);
                containerDesc = context.getString(R.string.hs__user_failed_message_voice_over);
                setBinding = true;
                break;

            case SENT:
                dateString = message.getText();
                containerDesc = context.getString(R.string.hs__user_sent_message_voice_over, message.getSenderName());
                setBinding = true;
                break;

            // Any other status is faded and has its click callback cleared, but its date and label
            // stay empty.
            default:
                messageAlpha = 0.5f;
                setBinding = true;
                break;
        }
        holder.layout.setContentDescription(containerDesc);

        holder.dateText.setTextColor(textColor);
        holder.container.setAlpha(messageAlpha);

        // Only the statuses that set setBinding clear the callback. For retryable and sending
        // messages, the text view keeps whatever callback it had.
        if (setBinding) {
            setClickListener(holder.messageText, null);
        }
        holder.messageText.setEnabled(isTextEnabled);

        setVisible(holder.retryButton, showRetryButton);

        MessageFlags flags = item.flags;
        applyFlags(holder.container, flags);

        // The date text is always written, even when the flags hide it, unlike in the attachment
        // adapter.
        holder.dateText.setText(dateString);

        setVisible(holder.dateText, flags.showDate);

        // The retry click reuses the holder's onClick, which sends the adapter position rather
        // than the message.
        if (showRetryButton) {
            holder.retryButton.setOnClickListener(holder);
        } else {
            holder.retryButton.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_txt_user, parent, false);
        UserTextMessageViewHolder viewHolder = new UserTextMessageViewHolder(view);
        applyLayoutParams(viewHolder.container.getLayoutParams());
        viewHolder.messageText.setOnCreateContextMenuListener(viewHolder);
        return viewHolder;
    }

    public final class UserTextMessageViewHolder extends RecyclerView.ViewHolder implements
            View.OnCreateContextMenuListener, View.OnClickListener {
        public final TextView messageText;
        public final TextView dateText;
        public final FrameLayout container;
        public final ImageView retryButton;
        public final View layout;

        public UserTextMessageViewHolder(View itemView) {
            super(itemView);
            messageText = (TextView) itemView.findViewById(R.id.user_message_text);
            dateText = (TextView) itemView.findViewById(R.id.user_date_text);
            container = (FrameLayout) itemView.findViewById(R.id.user_message_container);
            retryButton = (ImageView) itemView.findViewById(R.id.user_message_retry_button);
            layout = itemView.findViewById(R.id.user_text_message_layout);
        }

        /**
         * getBindingAdapterPosition can return RecyclerView.NO_POSITION when the holder is not
         * bound, and the value goes to the presenter as is.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getBindingAdapterPosition();
                ((ChatPresenter) listener).onItemClick(position);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null) {
                String text = ((TextView) v).getText().toString();
                ((ChatPresenter) listener).showContextMenu(menu, text);
            }
        }
    }
}
