/*
 * Binds a row for a screenshot the user sent, reflecting its upload status. bindViewHolder maps
 * the status to image visibility, alpha, progress, the retry button, the status line's text and
 * colour, and spoken descriptions, then applies them. The image is loaded from its local path in
 * every state, and whether that file is readable decides whether it is shown. The holder doubles
 * as the retry click listener and asks the presenter to retry at its own adapter position.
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
import app.model.ChatItem;
import app.model.MessageFlags;
import app.model.ScreenshotMessage;
import com.helpshift.util.ThemeUtils;
import app.ui.ChatPresenter;

import com.helpshift.R;
import com.helpshift.support.views.HSRoundedImageView;
import com.helpshift.util.LogUtil;

public class ScreenshotMessageAdapter extends BaseMessageAdapter {

    public final class ScreenshotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ProgressBar progressBar;
        public final HSRoundedImageView imageView;
        public final ImageView retryButton;
        public final TextView dateView;
        public final View imageLayout;

        public ScreenshotViewHolder(View itemView) {
            super(itemView);

            imageLayout = itemView.findViewById(R.id.user_image_message_layout);
            progressBar = itemView.findViewById(R.id.upload_attachment_progressbar);
            imageView = itemView.findViewById(R.id.user_attachment_imageview);
            dateView = itemView.findViewById(R.id.date);
            retryButton = itemView.findViewById(R.id.user_message_retry_button);

            ThemeUtils.tintDrawable(context, progressBar.getIndeterminateDrawable(), R.attr.colorAccent);
        }

        @Override
        public void onClick(View view) {
            ChatActionListener listener = ScreenshotMessageAdapter.this.listener;

            if (listener != null) {
                int position = getBindingAdapterPosition();
                ((ChatPresenter) listener).retryAt(position);
            }
        }
    }

    public ScreenshotMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.hs__msg_screenshot_status,
                parent, false);
        return new ScreenshotViewHolder(v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem message) {
        ScreenshotViewHolder viewHolder = (ScreenshotViewHolder) holder;
        ScreenshotMessage screenshotMessage = (ScreenshotMessage) message;

        boolean showImage;
        boolean showProgressbar;
        boolean imageClickable;
        float alpha;
        String dateText;
        int dateColor;
        boolean showRetryButton;
        View.OnClickListener retryButtonClickListener;
        String imageContentDescription;
        String layoutDescription;

        String imagePath = screenshotMessage.getPath();
        // Read once and shared by the branches that use the secondary text colour.
        int secondaryTextColor = ThemeUtils.getColor(context, android.R.attr.textColorSecondary);

        switch (screenshotMessage.status) {
            // The only state that shows the retry button, with the holder itself as its click
            // listener; the status line shows the failure text in the error colour.
            case UNSENT_RETRYABLE:
                showImage = !LogUtil.isUnreadableFile(imagePath);
                showProgressbar = false;
                imageClickable = false;
                alpha = 0.5f;
                imageContentDescription = "";
                retryButtonClickListener = viewHolder;
                showRetryButton = true;
                dateText = context.getResources().getString(R.string.hs__sending_fail_msg);
                dateColor = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                layoutDescription = context.getString(R.string.hs__user_failed_message_voice_over);
                break;
            case UNSENT_NOT_RETRYABLE:
                showImage = !LogUtil.isUnreadableFile(imagePath);
                showProgressbar = false;
                imageClickable = false;
                alpha = 0.5f;
                imageContentDescription = "";
                retryButtonClickListener = null;
                showRetryButton = false;
                // The unsupported flag swaps the generic failure text for the
                // unsupported-file-type text.
                dateText = screenshotMessage.unsupported
                        ? context.getString(R.string.hs__file_type_unsupported)
                        : context.getResources().getString(R.string.hs__sending_fail_msg);
                dateColor = ThemeUtils.getColor(context, R.attr.hs__errorTextColor);
                layoutDescription = context.getString(R.string.hs__user_failed_message_voice_over);
                break;
            case SENDING:
                showImage = !LogUtil.isUnreadableFile(imagePath);
                showProgressbar = true;
                imageClickable = false;
                alpha = 0.5f;
                imageContentDescription = "";
                retryButtonClickListener = null;
                showRetryButton = false;
                dateText = context.getResources().getString(R.string.hs__sending_msg);
                dateColor = secondaryTextColor;
                layoutDescription = context.getString(R.string.hs__user_sending_message_voice_over);
                break;
            case SENT:
                // A sent image is shown only if its file is readable; otherwise the progress bar
                // appears in its place and the image cannot be clicked. The status line shows the
                // caption at full opacity.
                showImage = !LogUtil.isUnreadableFile(imagePath);
                showProgressbar = LogUtil.isUnreadableFile(imagePath);
                imageClickable = !showProgressbar;
                alpha = 1.0f;
                imageContentDescription = context.getString(R.string.hs__image_downloaded_voice_over);
                retryButtonClickListener = null;
                showRetryButton = false;
                dateText = screenshotMessage.getCaption();
                dateColor = secondaryTextColor;
                layoutDescription = context.getString(R.string.hs__user_sent_message_voice_over, screenshotMessage.getDate());
                break;

            // Any other status dims a readable image and leaves the status line text null.
            default:
                showImage = !LogUtil.isUnreadableFile(imagePath);
                showProgressbar = false;
                imageClickable = false;
                alpha = 0.5f;
                imageContentDescription = "";
                retryButtonClickListener = null;
                showRetryButton = false;
                dateText = null;
                layoutDescription = "";
                dateColor = secondaryTextColor;
                break;

        }
        MessageFlags flags = screenshotMessage.flags;

        // The local path is loaded whatever the status, with the placeholder drawable passed to
        // the loader.
        ImageLoader.getInstance().load(imagePath, viewHolder.imageView,
                context.getResources().getDrawable(R.drawable.hs__placeholder_image),
                null);


        viewHolder.imageView.setAlpha(alpha);
        setVisible(viewHolder.imageView, showImage);


        // Made visible and then set by the flag below. Text and colour change only when the flag
        // is set, so a hidden status line keeps its earlier text.
        viewHolder.dateView.setVisibility(View.VISIBLE);

        if (flags.visible) {
            viewHolder.dateView.setText(dateText);
            viewHolder.dateView.setTextColor(dateColor);
        }

        setVisible(viewHolder.dateView, flags.visible);

        setVisible(viewHolder.progressBar, showProgressbar);


        setVisible(viewHolder.retryButton, showRetryButton);

        // The listener is cleared whenever the button is hidden, so a recycled holder cannot retry
        // a different message.
        if (showRetryButton) {
            viewHolder.retryButton.setOnClickListener(retryButtonClickListener);
        } else {
            viewHolder.retryButton.setOnClickListener(null);
        }

        if (imageClickable) {
            // Opening uses a new listener per bind, tied to this screenshot message.
            viewHolder.imageView.setOnClickListener(new AttachmentOpenClickListener(this, screenshotMessage));
        } else {
            viewHolder.imageView.setOnClickListener(null);
        }

        viewHolder.imageLayout.setContentDescription(layoutDescription);
        viewHolder.imageView.setContentDescription(imageContentDescription);

    }
}
