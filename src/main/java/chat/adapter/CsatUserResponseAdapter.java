/*
 * Renders the user's satisfaction-survey reply: the reply text, the chosen star rating and a
 * send-status line. bindMessage starts from defaults and lets the message status override them in
 * a switch. It then applies the result to the holder's views in one pass. The holder itself
 * handles retry taps and long-press menus, passing them to the adapter's listener cast to
 * ChatPresenter.
 */
package chat.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

import app.model.ChatItem;
import app.model.MessageFlags;
import app.model.MessageStatus;
import app.model.UserMessage;
import app.ui.ChatPresenter;

public class CsatUserResponseAdapter extends BaseAdminMessageAdapter {

    public CsatUserResponseAdapter(final Context context) {
        super(context);
    }

    @Override
    public void bindMessage(final RecyclerView.ViewHolder holder, final ChatItem message) {
        final CsatResponseViewHolder viewHolder = (CsatResponseViewHolder) holder;
        final UserMessage userMessage = (UserMessage) message;

        final MessageStatus status = userMessage.status;

        viewHolder.messageText.setText(formatText(userMessage.text));

        final int textColorSecondary = ThemeUtils.getColor(context, android.R.attr.textColorSecondary);

        // The defaults describe a message still in flight: text enabled but not linkified, no
        // retry button, half opacity, an empty date in the secondary colour and no voice-over
        // text.
        boolean messageTextEnabled   = true;
        boolean messageTextLinkified = false;
        boolean retrySectionVisible  = false;
        float   opacity              = 0.5f;
        int     dateTextColor        = textColorSecondary;
        String  dateText             = "";
        String  voiceOverText        = "";
        // Only SENT reaches full opacity. SENDING also disables the text. Both unsent cases colour
        // the date with the error attribute, and retry is offered only for UNSENT_RETRYABLE.
        switch (status) {
            case SENT:
                dateText             = userMessage.getStatusText();
                voiceOverText        = context.getString(R.string.hs__user_sent_message_voice_over, userMessage.getDate());
                messageTextLinkified = true;
                opacity              = 1.0f;
                break;
            case SENDING:
                dateText             = context.getString(R.string.hs__sending_msg);
                voiceOverText        = context.getString(R.string.hs__user_sending_message_voice_over);
                messageTextEnabled   = false;
                break;
            case UNSENT_RETRYABLE:
                dateText             = context.getString(R.string.hs__sending_fail_msg);
                voiceOverText        = context.getString(R.string.hs__user_failed_message_voice_over);
                retrySectionVisible  = true;
                dateTextColor        = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                break;
            case UNSENT_NOT_RETRYABLE:
                dateText             = context.getString(R.string.hs__sending_fail_msg);
                voiceOverText        = context.getString(R.string.hs__user_failed_message_voice_over);
                messageTextLinkified = true;
                messageTextEnabled   = true;
                retrySectionVisible  = false;
                dateTextColor        = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                break;
            // Any other status keeps the defaults, except that the text is linkified, so it stays
            // at half opacity with an empty date.
            default:
                messageTextLinkified = true;
                break;
        }

        viewHolder.messageLayout.setContentDescription(voiceOverText);

        viewHolder.dateText.setTextColor(dateTextColor);
        viewHolder.messageContainer.setAlpha(opacity);

        if (messageTextLinkified) {
            // Linkify runs here with a null callback, unlike the admin suggestion bubble, which
            // passes an AdminMessageCallbacks.
            linkify(viewHolder.messageText, null);
        }

        viewHolder.messageText.setEnabled(messageTextEnabled);
        setVisible(viewHolder.retryButton, retrySectionVisible);

        MessageFlags flags = userMessage.flags;
        applyMessageFlags(viewHolder.messageContainer, flags);
        viewHolder.dateText.setText(dateText);
        // The date text is written on every bind but shown only when flags.showDate is set.
        setVisible(viewHolder.dateText, flags.showDate);

        // The holder is the retry listener only while retry is visible; clearing it otherwise
        // stops a reused holder from keeping a retry handler from an earlier bind.
        if (retrySectionVisible) {
            viewHolder.retryButton.setOnClickListener(viewHolder);
        } else {
            viewHolder.retryButton.setOnClickListener(null);
        }

        // Tints the rating bar's progress drawable with the user bubble text colour before setting
        // the rating from the message.
        ThemeUtils.tintDrawable(
                context,
                viewHolder.ratingBar.getProgressDrawable(),
                R.attr.hs__chatBubbleUserText
        );

        viewHolder.ratingBar.setRating(userMessage.rating);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v                  = inflater.inflate(R.layout.hs__msg_csat_user_rsp, parent, false);
        final CsatResponseViewHolder holder = new CsatResponseViewHolder(v);
        // Layout params are adjusted once, when the holder is created, not on every bind.
        applyLayoutParams(holder.messageContainer.getLayoutParams());
        // Only the reply text gets the context menu, which is why onCreateContextMenu can cast its
        // view to TextView.
        holder.messageText.setOnCreateContextMenuListener(holder);

        return holder;
    }

    public final class CsatResponseViewHolder extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener, View.OnClickListener {

        public final TextView           dateText;
        public final TextView           messageText;
        public final RelativeLayout     messageContainer;
        public final View               messageLayout;
        public final ImageView          retryButton;
        public final RatingBar          ratingBar;

        public CsatResponseViewHolder(final View v) {
            super(v);
            ratingBar        = (RatingBar) v.findViewById(R.id.csat_selected_rating);
            messageText      = (TextView) v.findViewById(R.id.user_message_text);
            dateText         = (TextView) v.findViewById(R.id.user_date_text);
            messageContainer = (RelativeLayout) v.findViewById(R.id.user_message_container);
            retryButton      = (ImageView) v.findViewById(R.id.user_message_retry_button);
            messageLayout    = v.findViewById(R.id.user_csat_rsp_message_layout);
        }

        @Override
        public void onClick(final View v) {
            if (listener != null) {
                // The position is read when the tap happens, so it follows the holder's current
                // binding.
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
                // The menu receives the reply text as it is displayed.
                String copyText = ((TextView) v).getText().toString();
                ((ChatPresenter) listener).showContextMenu(menu, copyText);
            }
        }
    }
}
