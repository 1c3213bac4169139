/*
 * Inflates and binds a chat row that asks the user to rate the conversation. The row has a bot
 * message, a rating bar with labels at each end, a send-feedback button and an optional
 * new-conversation button. The holder's constructor styles the send-feedback button once, giving
 * it a bordered, inset background built from theme attributes. Binding resets and fills the row
 * only when the bound message id differs from the one the holder last showed, so rebinding the
 * same message leaves the rating view as the user left it. The new-conversation click listener is
 * replaced on every bind, so it always refers to the message instance currently in the list.
 */
package chat.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.csat.CsatInfo;
import app.model.ChatItem;
import app.model.CsatMessage;
import app.resources.DrawableResources;

import com.helpshift.R;
import com.helpshift.support.widget.AdminCSATBotView;
import com.helpshift.util.ThemeUtils;
import com.helpshift.views.HSButton;
import com.helpshift.views.HSTextView;

import java.util.List;

public class AdminCsatAdapter extends BaseMessageAdapter {
    /**
     * Caches the CSAT row's views. It reads theme colours and sizes through the outer adapter's
     * csatContext.
     */
    public final class CsatViewHolder extends RecyclerView.ViewHolder {
        public final AdminCSATBotView csatView;
        public final HSButton newConversationButton;
        public final HSButton sendFeedbackButton;
        public final HSTextView botMessage;
        public final HSTextView dislikeMessage;
        public final HSTextView likeMessage;
        public final HSTextView selectedRatingMessage;
        public final LinearLayout bottomSeparator;
        /** The id of the CSAT message last bound to this holder. */
        public String lastRenderedId = "";

        public CsatViewHolder(View itemView) {
            super(itemView);

            csatView = itemView.findViewById(R.id.admin_csat_view_layout);
            newConversationButton = itemView.findViewById(R.id.hs__csat_new_conversation_btn);
            sendFeedbackButton = itemView.findViewById(R.id.csat_sendfeedback_btn);
            botMessage = itemView.findViewById(R.id.csat_bot_message);
            dislikeMessage = itemView.findViewById(R.id.csat_bot_dislike_msg);
            likeMessage = itemView.findViewById(R.id.csat_bot_like_msg);
            selectedRatingMessage = itemView.findViewById(R.id.csat_selected_rating_msg);
            bottomSeparator = itemView.findViewById(R.id.csat_bottom_separator);

            // The drawable is cast to GradientDrawable and changed in place: a 1dp stroke in the
            // accent colour, a fill in the footer prompt colour, then an InsetDrawable wrapper
            // with 4dp left and right and 6dp top and bottom. If the lookup returns null, the
            // button keeps its layout background.
            GradientDrawable background = (GradientDrawable) DrawableResources.getDrawable(csatContext, R.drawable.hs__button_with_border);
            if (background != null) {
                // dpToPx returns a float and the cast truncates it. For example, 1dp at a density
                // of 2.625 gives 2.625, which becomes 2px.
                int strokeWidth = (int) ThemeUtils.dpToPx(csatContext, 1f);
                int strokeColor = ThemeUtils.getColor(csatContext, R.attr.colorAccent);
                int fillColor = ThemeUtils.getColor(csatContext, R.attr.hs__footerPromptBackground);
                background.setStroke(strokeWidth, strokeColor);
                background.setColor(fillColor);
                int horizontalInset = (int) ThemeUtils.dpToPx(csatContext, 4f);
                int verticalInset = (int) ThemeUtils.dpToPx(csatContext, 6f);
                sendFeedbackButton.setBackground(
                        new InsetDrawable(background, horizontalInset, verticalInset, horizontalInset, verticalInset)
                );
            }
        }
    }

    /**
     * Kept for the view holder constructor, which resolves drawables, dimensions and theme colours
     * through it.
     */
    public final Context csatContext;

    public AdminCsatAdapter(Context context) {
        super(context);
        this.csatContext = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so layout params can be generated.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__admin_csat_message, parent, false);
        return new CsatViewHolder(v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem message) {
        CsatViewHolder viewHolder = (CsatViewHolder) holder;
        CsatMessage csatMessage = (CsatMessage) message;

        // Only rebinds when the holder shows a different CSAT message.
        if (!viewHolder.lastRenderedId.equals(csatMessage.id)) {
            viewHolder.lastRenderedId = csatMessage.id;

            // A recycled holder may still show another CSAT message's state. These lines hide the
            // bottom view, clear the rating to 0, show both end labels and hide the
            // selected-rating text.
            viewHolder.csatView.bottomView.setVisibility(View.GONE);
            viewHolder.csatView.ratingBar.setRating(0);
            viewHolder.likeMessage.setVisibility(View.VISIBLE);
            viewHolder.dislikeMessage.setVisibility(View.VISIBLE);
            viewHolder.selectedRatingMessage.setVisibility(View.GONE);

            viewHolder.botMessage.setText(csatMessage.text);

            CsatInfo info = csatMessage.info;
            List<CsatInfo.CsatOption> options = info.options;
            int length = options.size();

            // The first option labels the dislike end and the last option labels the like end.
            // With a single option [A], both labels read A. With no options, the labels keep
            // whatever text they already had.
            if (length > 0) {
                String dislikeMessage = options.get(0).text;
                String likeMessage = options.get(length - 1).text;
                viewHolder.dislikeMessage.setText(dislikeMessage);
                viewHolder.likeMessage.setText(likeMessage);
            }

            viewHolder.sendFeedbackButton.setText(info.feedbackText);
            viewHolder.newConversationButton.setText(info.newConversationText);

            // A new listener is built for this holder, info and message, so events from the bot
            // view refer to the message now shown.
            CsatBotViewListener csatBotViewListener = new CsatBotViewListener(this, viewHolder, info, csatMessage);
            viewHolder.csatView.setAdminCSATBotListener(csatBotViewListener);

            // When the info does not offer a new conversation, the separator and the
            // new-conversation button are hidden.
            if (!csatMessage.info.showNewConversation) {
                viewHolder.bottomSeparator.setVisibility(View.GONE);
                viewHolder.newConversationButton.setVisibility(View.GONE);
            }
        }
        // Set on every bind: the button removes the list's own instance of the message, which a
        // reload of the list replaces.
        viewHolder.newConversationButton.setOnClickListener(new RemoveMessageClickListener(this, csatMessage));
    }
}
