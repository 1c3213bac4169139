/*
 * Renders action-card messages in a RecyclerView row. createViewHolder inflates the card layout
 * and caches its children in ActionCardHolder, and bindViewHolder fills them from an
 * ActionCardMessage. The image area follows the message's image state. The title and separator
 * show only for a non-blank title. The action text gets a new ActionCardClickListener on every
 * bind, so a recycled row always acts on the message it currently shows.
 */
package chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.model.ActionCardMessage;
import app.model.ChatItem;

import app.util.TextAndViewUtils;
import com.helpshift.R;

public class AdminActionCardAdapter extends BaseAdminMessageAdapter {

    public AdminActionCardAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem item) {
        // The holder must come from this adapter's createViewHolder and the item must be an
        // ActionCardMessage, or these casts throw.
        ActionCardHolder view = (ActionCardHolder) holder;
        ActionCardMessage msg = (ActionCardMessage) item;

        boolean hasTitle = !TextAndViewUtils.isBlank(msg.content.title);
        // The placeholder is reset on every bind so a recycled row never keeps the previous card's
        // image while this card's image is not yet downloaded.
        view.imageView.setImageResource(R.drawable.hs__placeholder_image);

        boolean showImageContainer = false;
        boolean showProgressbar = false;
        // DOWNLOAD_NOT_STARTED shows the container with the placeholder, IMAGE_DOWNLOADING also
        // shows the progress bar, and IMAGE_DOWNLOADED loads imageUrl with the placeholder as
        // fallback; a state not listed leaves both flags false and hides the container.
        switch (msg.imageState) {
            case IMAGE_DOWNLOADED:
                ImageLoader.getInstance().load(
                        msg.content.imageUrl,
                        view.imageView,
                        context.getResources().getDrawable(R.drawable.hs__placeholder_image),
                        null);
                showImageContainer = true;
                break;

            // Falls through on purpose so a downloading image also shows its container.
            case IMAGE_DOWNLOADING:
                showProgressbar = true;
                //fall through
            case DOWNLOAD_NOT_STARTED:
                showImageContainer = true;
                break;
        }

        // Each visibility is set both ways on every bind because recycled holders keep whatever
        // the previous item left.
        setVisible(view.imageContainer, showImageContainer);
        setVisible(view.titleText, hasTitle);
        setVisible(view.separatorView, hasTitle);
        setVisible(view.progressBar, showProgressbar);

        view.actionText.setOnClickListener(new ActionCardClickListener(this, msg));

        if (hasTitle) {
            view.titleText.setText(msg.content.title);
            view.titleText.setContentDescription(msg.content.title);
        }
        // The base adapter decides from the message flags how the date text is shown.
        setDateText(view.dateText, msg.flags, msg.getDateText());
        view.actionText.setText(msg.content.payload.label);
        view.actionText.setContentDescription(msg.content.payload.label);
        view.cardContainer.setContentDescription(getContentDescription(msg));
        // Only the first message of a group gets the base adapter's margins applied to the card's
        // layout params.
        if (msg.isGroupStart()) {
            setMargins(view.cardView.getLayoutParams());
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself.
        View holder = inflater.inflate(R.layout.hs__msg_admin_action_card, parent, false);
        return new ActionCardHolder(holder);
    }


    /**
     * Looks up each child view once per inflated row, so binds reuse the cached references instead
     * of searching the view tree again.
     */
    public final class ActionCardHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final View cardView;
        public final View cardContainer;
        public final View separatorView;
        public final View imageContainer;
        public final TextView titleText;
        public final TextView dateText;
        public final TextView actionText;
        public final ProgressBar progressBar;

        public ActionCardHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.action_card_title);
            dateText = (TextView) itemView.findViewById(R.id.admin_date_text);
            actionText = (TextView) itemView.findViewById(R.id.action_card_action);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progressbar);
            imageView = (ImageView) itemView.findViewById(R.id.action_card_imageview);
            imageContainer = itemView.findViewById(R.id.action_card_imageview_container);
            separatorView = itemView.findViewById(R.id.action_card_separator);
            cardContainer = itemView.findViewById(R.id.action_card_container);
            cardView = itemView.findViewById(R.id.action_card_cardview);
        }
    }
}
