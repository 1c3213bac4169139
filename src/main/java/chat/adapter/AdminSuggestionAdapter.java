/*
 * Binds a chat item that carries admin text plus a list of suggestions into a holder made by
 * createViewHolder. The text bubble is tinted, linkified and given an avatar. Every suggestion
 * then becomes a tappable table row followed by a divider row. Taps on the text or its links go
 * through AdminMessageCallbacks, and taps on a suggestion go through QuestionClickListener; both
 * are built with this adapter. The date line and the content descriptions are set last, from the
 * message flags and status text.
 */
package chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.TextAndViewUtils;
import com.helpshift.R;
import com.helpshift.util.ThemeUtils;
import com.helpshift.views.CircleImageView;

import app.model.AdminSuggestionMessage;
import app.model.ChatItem;
import app.model.MessageFlags;

public class AdminSuggestionAdapter extends BaseAdminMessageAdapter {
    public AdminSuggestionAdapter(final Context context) {
        super(context);
    }

    @Override
    public void bindMessage(final RecyclerView.ViewHolder holder, final ChatItem message) {
        // The casts assume the item is an AdminSuggestionMessage and the holder came from this
        // adapter's createViewHolder; any other pairing throws ClassCastException.
        final AdminSuggestionViewHolder viewHolder = (AdminSuggestionViewHolder)holder;
        final AdminSuggestionMessage adminMessage = (AdminSuggestionMessage) message;
        final MessageFlags flags = adminMessage.flags;

        // When the text is blank the bubble is hidden, and its background, linkify and avatar
        // steps are skipped.
        if (TextAndViewUtils.isBlank(adminMessage.text)) {
            viewHolder.messageContainer.setVisibility(View.GONE);
        }
        else {
            viewHolder.messageContainer.setVisibility(View.VISIBLE);
            viewHolder.messageText.setText(formatText(adminMessage.text));

            int attr = R.attr.hs__chatBubbleAdminBackgroundColor;
            // A message whose flags set hasBubbleTail gets the rounded drawable, and any other
            // gets the admin bubble drawable; both are tinted with the admin background colour
            // attribute.
            int bgId = adminMessage.flags.hasBubbleTail ?
                    R.drawable.hs__chat_bubble_rounded :
                    R.drawable.hs__chat_bubble_admin;
            ThemeUtils.setTintedBackground(context, viewHolder.messageContainer, bgId, attr);
            viewHolder.messageContainer.setContentDescription(getContentDescription(adminMessage));

            // A fresh callback on each bind ties link taps to the message now shown, not to
            // whatever a reused holder displayed before.
            linkify(viewHolder.messageText, new AdminMessageCallbacks(this, message));

            loadAvatar(adminMessage, viewHolder.avatarImage);
        }

        // Clears suggestion rows left by an earlier bind of this holder, so the old suggestions
        // don't pile up above the new ones.
        viewHolder.suggestionsTable.removeAllViews();
        TableRow prevRow = null;
        for(AdminSuggestionMessage.AdminSuggestion suggestion : adminMessage.suggestions) {
            final View view = LayoutInflater.from(context).inflate(R.layout.hs__msg_admin_suggesstion_item, null);
            final TextView suggestionMessageHolder = (TextView)view.findViewById(R.id.admin_suggestion_message);
            suggestionMessageHolder.setText(suggestion.text);

            Drawable arrow = null;
            // Index 2 of the compound drawables is the right slot, or the end slot in the relative
            // form used from API 17 on; it holds the arrow tinted below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                arrow = suggestionMessageHolder.getCompoundDrawablesRelative()[2];
            } else {
                arrow = suggestionMessageHolder.getCompoundDrawables()[2];
            }

            ThemeUtils.tintDrawable(
                    context,
                    arrow,
                    R.attr.hs__adminFaqSuggestionArrowColor
            );

            final TableRow messageRow = new TableRow(context);
            messageRow.addView(view);
            final View tableSeparatorLayout = LayoutInflater.from(context).inflate(R.layout.hs__section_divider, null);
            tableSeparatorLayout
                    .findViewById(R.id.divider)
                    .setBackgroundColor(ThemeUtils.getColor(context, R.attr.hs__contentSeparatorColor));
            // Every suggestion is followed by its own divider row, tinted with the content
            // separator colour.
            prevRow = new TableRow(context);
            prevRow.addView(tableSeparatorLayout);
            viewHolder.suggestionsTable.addView(messageRow);
            viewHolder.suggestionsTable.addView(prevRow);

            // The listener carries the adapter, the message and this suggestion, so a tap knows
            // which suggestion was chosen.
            view.setOnClickListener(new QuestionClickListener(this, adminMessage, suggestion));
        }

        // Drops the divider after the last suggestion, so dividers sit only between suggestions:
        // three suggestions build rows S, D, S, D, S, D, and this leaves S, D, S, D, S.
        viewHolder.suggestionsTable.removeView(prevRow);

        // The date line is shown and filled only when the flags ask for it; when hidden, it keeps
        // whatever text it had.
        setVisible(viewHolder.dateText, flags.showDate);

        if (flags.showDate) {
            viewHolder.dateText.setText(adminMessage.getStatusText());
        }

        viewHolder.suggestionLayout.setContentDescription(getContentDescription(adminMessage));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.hs__msg_admin_suggesstions_container, parent, false);
        return new AdminSuggestionViewHolder(v);
    }

    /**
     * Caches the views that bindMessage writes to, looked up once per inflated layout.
     */
    public final class AdminSuggestionViewHolder extends RecyclerView.ViewHolder {

        public final TextView messageText;
        public final View     messageContainer;
        public final TextView dateText;
        public final CircleImageView avatarImage;
        public final TableLayout suggestionsTable;
        public final View suggestionLayout;

        public AdminSuggestionViewHolder(final View v) {
            super(v);
            suggestionLayout = v.findViewById(R.id.admin_suggestion_message_layout);
            suggestionsTable = (TableLayout) v.findViewById(R.id.suggestionsListStub);
            messageText      = (TextView) v.findViewById(R.id.admin_message_text);
            messageContainer = v.findViewById(R.id.admin_message_container);
            dateText         = (TextView) v.findViewById(R.id.admin_date_text);
            avatarImage      = (CircleImageView) v.findViewById(R.id.avatar_image_view);
        }
    }
}
