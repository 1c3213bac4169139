/*
 * Binds a user message that carries a chosen intent as two labels, root and leaf, with a
 * send-status line and a retry button. bindMessage fills the labels and derives opacity, enabled
 * state, date text, colour and voice-over from the status switch. It then applies the flags and
 * the retry listener. The holder answers retry taps and long presses on the bubble by calling the
 * adapter's listener cast to ChatPresenter.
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
import com.helpshift.util.ThemeUtils;

import app.model.ChatItem;
import app.model.MessageFlags;
import app.model.MessageStatus;
import app.model.SmartIntentMessage;
import app.ui.ChatPresenter;

/*
 * Renders a smart intent user message with its root and leaf labels.
 */
public class SmartIntentUserAdapter extends BaseAdminMessageAdapter {

    public SmartIntentUserAdapter(final Context context) {
        super(context);
    }

    @Override
    public void bindMessage(final RecyclerView.ViewHolder holder, final ChatItem message) {
        SmartIntentUserViewHolder viewHolder = (SmartIntentUserViewHolder) holder;
        SmartIntentMessage smartIntentMessage = (SmartIntentMessage) message;

        final MessageStatus status = smartIntentMessage.status;

        // Options 0 and 1 are the root and leaf labels. A missing option leaves its label empty.
        viewHolder.rootLabel.setText(smartIntentMessage.options.size() > 0 ? smartIntentMessage.options.get(0) : "");
        viewHolder.leafLabel.setText(smartIntentMessage.options.size() > 1 ? smartIntentMessage.options.get(1) : "");

        final int textColorSecondary = ThemeUtils.getColor(context, android.R.attr.textColorSecondary);

        // The defaults stand for an in-flight message: labels enabled, no retry, half opacity, an
        // empty date in the secondary colour and no voice-over.
        boolean messageTextEnabled = true;
        boolean retrySectionVisible = false;
        float opacity = 0.5f;
        int dateTextColor = textColorSecondary;
        String dateText = "";
        String voiceOverText = "";
        // This switch has no default branch, so any status other than the four listed keeps every
        // default, including half opacity and an empty date.
        switch (status) {
            case SENT:
                dateText = smartIntentMessage.getStatusText();
                voiceOverText = context.getString(R.string.hs__user_sent_message_voice_over, smartIntentMessage.getDate());
                opacity = 1.0f;
                break;
            case SENDING:
                dateText = context.getString(R.string.hs__sending_msg);
                voiceOverText = context.getString(R.string.hs__user_sending_message_voice_over);
                messageTextEnabled = false;
                break;
            case UNSENT_RETRYABLE:
                dateText = context.getString(R.string.hs__sending_fail_msg);
                voiceOverText = context.getString(R.string.hs__user_failed_message_voice_over);
                retrySectionVisible = true;
                dateTextColor = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                break;
            // Same text and error colour as the retryable case, but the retry button stays hidden.
            case UNSENT_NOT_RETRYABLE:
                dateText = context.getString(R.string.hs__sending_fail_msg);
                voiceOverText = context.getString(R.string.hs__user_failed_message_voice_over);
                retrySectionVisible = false;
                dateTextColor = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                break;
        }

        viewHolder.messageLayout.setContentDescription(voiceOverText);

        viewHolder.dateText.setTextColor(dateTextColor);
        viewHolder.messageContainer.setAlpha(opacity);

        // Both labels follow the status together; only SENDING disables them.
        viewHolder.rootLabel.setEnabled(messageTextEnabled);
        viewHolder.leafLabel.setEnabled(messageTextEnabled);
        setVisible(viewHolder.retryButton, retrySectionVisible);

        MessageFlags flags = smartIntentMessage.flags;
        applyMessageFlags(viewHolder.messageContainer, flags);
        viewHolder.dateText.setText(dateText);
        // The date is written on every bind but is visible only when flags.showDate is set.
        setVisible(viewHolder.dateText, flags.showDate);
        // Only a retryable failure makes the holder the retry listener; other statuses clear it,
        // so a reused holder keeps no stale handler.
        if (retrySectionVisible) {
            viewHolder.retryButton.setOnClickListener(viewHolder);
        } else {
            viewHolder.retryButton.setOnClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup viewGroup){
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(
                R.layout.hs__msg_smart_intent_txt_user,
                viewGroup,
                false
        );

        SmartIntentUserViewHolder viewHolder = new SmartIntentUserViewHolder(v);
        // Container layout params are adjusted once, when the holder is created.
        applyLayoutParams(viewHolder.messageContainer.getLayoutParams());
        // The context menu hangs on the whole bubble layout, not on a label. That is why
        // onCreateContextMenu builds its copy text from both labels instead of reading the pressed
        // view.
        viewHolder.messageLayout.setOnCreateContextMenuListener(viewHolder);

        return viewHolder;
    }

    public final class SmartIntentUserViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {

        public final TextView rootLabel;
        public final TextView leafLabel;
        public final TextView dateText;
        public final FrameLayout messageContainer;
        public final ImageView retryButton;
        public final View messageLayout;

        public SmartIntentUserViewHolder(final View v) {
            super(v);
            rootLabel = (TextView) v.findViewById(R.id.smart_intent_root_label);
            leafLabel = (TextView) v.findViewById(R.id.smart_intent_leaf_label);
            dateText = (TextView) v.findViewById(R.id.user_date_text);
            messageContainer = (FrameLayout) v.findViewById(R.id.user_message_container);
            retryButton = (ImageView) v.findViewById(R.id.user_message_retry_button);
            messageLayout = v.findViewById(R.id.smart_intent_user_message_layout);
        }

        @Override
        public void onClick(final View v) {
            if (listener != null) {
                // The position is read at tap time, so it matches the holder's current binding.
                final int position = this.getBindingAdapterPosition();
                ((ChatPresenter) listener).onMessageClick(position);
            }
        }

        @Override
        public void onCreateContextMenu(
                ContextMenu menu,
                View v,
                ContextMenu.ContextMenuInfo menuInfo
        ) {
            if (listener != null) {
                // The root and leaf labels are joined by a space: labels Billing and Refunds copy
                // as Billing Refunds, and an empty leaf leaves a trailing space.
                String copyText = rootLabel.getText() + " " + leafLabel.getText();
                ((ChatPresenter) listener).showContextMenu(menu, copyText);
            }
        }
    }
}
