/*
 * Binds a row showing an image sent by support; how it looks depends on the message's download
 * status. bindViewHolder first maps the status to a set of flags (progress container, download
 * button, spinner, dimmed overlay, image clickability) plus the size text, the image source and a
 * spoken description. It then applies them all to the holder in one pass. Before the full image is
 * downloaded, the loader gets either null or a thumbnail path and the image is dimmed to a quarter
 * opacity. Once the image is downloaded, the loader gets the full path and the image shows at full
 * opacity. The download button and the image share one AttachmentClickListener built per bind.
 */
package chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.model.ChatItem;
import app.model.ImageMessage;

import app.util.TextAndViewUtils;
import com.helpshift.R;
import com.helpshift.support.views.HSRoundedImageView;
import com.helpshift.util.ThemeUtils;

public class AdminImageAdapter extends BaseMessageAdapter {

    /**
     * Caches the image row's views. The constructor tints the download foreground with the media
     * bubble colour and the indeterminate spinner with the accent colour, using the outer
     * adapter's context.
     */
    public final class AdminImageViewHolder extends RecyclerView.ViewHolder {
        public final HSRoundedImageView imageView;
        public final View downloadButton;
        public final View progressContainer;
        public final ProgressBar downloadProgress;
        public final TextView fileSize;
        public final View messageContainer;
        public final View imageLayout;

        public AdminImageViewHolder(View itemView) {
            super(itemView);

            imageLayout = itemView.findViewById(R.id.admin_image_message_layout);
            imageView = itemView.findViewById(R.id.admin_attachment_imageview);
            downloadButton = itemView.findViewById(R.id.download_button);
            progressContainer = itemView.findViewById(R.id.download_progressbar_container);
            downloadProgress = itemView.findViewById(R.id.download_attachment_progressbar);
            fileSize = itemView.findViewById(R.id.attachment_file_size);
            messageContainer = itemView.findViewById(R.id.admin_image_attachment_message_container);

            ImageView hsDownloadForegroundView = itemView.findViewById(R.id.hs_download_foreground_view);
            Drawable downloadBackground = hsDownloadForegroundView.getDrawable();
            ThemeUtils.tintDrawable(context, downloadBackground, R.attr.hs__chatBubbleMediaBackgroundColor);
            ThemeUtils.tintDrawable(context, downloadProgress.getIndeterminateDrawable(), R.attr.colorAccent);
        }
    }

    public AdminImageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with the adapter's context rather than the parent's context.
        View v = LayoutInflater.from(context).inflate(R.layout.hs__msg_attachment_image,
                parent, false);
        return new AdminImageViewHolder(v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem message) {
        AdminImageViewHolder viewHolder = (AdminImageViewHolder) holder;
        ImageMessage imageMessage = (ImageMessage) message;

        boolean showProgressContainer;
        boolean showDownloadButton;
        boolean showProgress;
        boolean overlay;
        boolean imageClick;
        String fileSize;
        String imageURL;
        String imageContentDescription;

        // The three states before download differ only in the image source: only
        // THUMBNAIL_DOWNLOADED passes the thumbnail path. All three show the download button, dim
        // the image and keep it clickable.
        switch (imageMessage.status) {
            case DOWNLOAD_NOT_STARTED:
                showProgressContainer = true;
                showDownloadButton = true;
                showProgress = false;
                overlay = true;
                imageClick = true;
                fileSize = imageMessage.getFileSize();
                imageURL = null;
                imageContentDescription = context.getString(R.string.hs__image_not_downloaded_voice_over,
                        imageMessage.getFileSize());
                break;
            case THUMBNAIL_DOWNLOADING:
                showProgressContainer = true;
                showDownloadButton = true;
                showProgress = false;
                overlay = true;
                imageClick = true;
                fileSize = imageMessage.getFileSize();
                imageURL = null;
                imageContentDescription = context.getString(R.string.hs__image_not_downloaded_voice_over,
                        imageMessage.getFileSize());
                break;
            case THUMBNAIL_DOWNLOADED:
                showProgressContainer = true;
                showDownloadButton = true;
                showProgress = false;
                overlay = true;
                imageClick = true;
                fileSize = imageMessage.getFileSize();
                imageURL = imageMessage.getThumbnail();
                imageContentDescription = context.getString(R.string.hs__image_not_downloaded_voice_over,
                        imageMessage.getFileSize());
                break;
            // While the full image downloads, the button is hidden, the spinner shows, the image
            // cannot be clicked and the thumbnail stays in view.
            case IMAGE_DOWNLOADING:
                showProgressContainer = true;
                showDownloadButton = false;
                showProgress = true;
                overlay = true;
                imageClick = false;
                imageURL = imageMessage.getThumbnail();
                fileSize = imageMessage.getDownloadedSize();
                // The size text becomes downloaded/total, for example "1.2 MB/3.4 MB". When the
                // downloaded size is blank, it falls back to the total alone.
                if (!TextAndViewUtils.isBlank(fileSize)) {
                    fileSize = new StringBuilder(fileSize).append("/").append(imageMessage.getFileSize()).toString();
                } else {
                    fileSize = imageMessage.getFileSize();
                }
                imageContentDescription = context.getString(R.string.hs__image_downloading_voice_over,
                        imageMessage.getDownloadedSize(),
                        imageMessage.getFileSize());
                break;
            // The only state that hides the progress container and shows the image undimmed,
            // loaded from the full local path.
            case IMAGE_DOWNLOADED:
                showProgressContainer = false;
                showDownloadButton = false;
                showProgress = false;
                overlay = false;
                imageClick = true;
                fileSize = imageMessage.getFileSize();
                imageURL = imageMessage.getFullPath();
                imageContentDescription = context.getString(R.string.hs__image_downloaded_voice_over);
                break;
            // Any other status shows the spinner without a button and leaves the image clickable,
            // with an empty spoken description.
            default:
                showProgressContainer = true;
                showDownloadButton = false;
                showProgress = true;
                overlay = true;
                imageClick = true;
                fileSize = imageMessage.getFileSize();
                imageURL = null;
                imageContentDescription = "";
                break;
        }

        setVisible(viewHolder.progressContainer, showProgressContainer);
        setVisible(viewHolder.downloadButton, showDownloadButton);
        setVisible(viewHolder.downloadProgress, showProgress);

        // An alpha of 0.25 marks the image as not yet available; 1 restores full opacity.
        if (overlay) {
            viewHolder.imageView.setAlpha(0.25f);
        } else {
            viewHolder.imageView.setAlpha(1f);
        }

        // The size text is shown in every state, including after the download finishes.
        setVisible(viewHolder.fileSize, true);

        // The source is null for the first two states and for the default branch. The placeholder
        // drawable is handed to the loader alongside it.
        ImageLoader.getInstance().load(imageURL, viewHolder.imageView,
                context.getResources().getDrawable(R.drawable.hs__placeholder_image),
                null);

        viewHolder.fileSize.setText(fileSize);

        // The button and the image share one listener. Where a click is not allowed, the listener
        // is set to null, so a recycled holder does not keep a previous message's handler.
        AttachmentClickListener attachmentClickListener = new AttachmentClickListener(this, imageMessage);

        if (showDownloadButton) {
            viewHolder.downloadButton.setOnClickListener(attachmentClickListener);
        } else {
            viewHolder.downloadButton.setOnClickListener(null);
        }

        if (imageClick) {
            viewHolder.imageView.setOnClickListener(attachmentClickListener);
        } else {
            viewHolder.imageView.setOnClickListener(null);
        }

        viewHolder.imageView.setContentDescription(imageContentDescription);
        // The image gets the status-based description, while the surrounding layout gets the base
        // adapter's description for the whole file.
        viewHolder.imageLayout.setContentDescription(getFileDescription(imageMessage));

        // Only pending messages pass their container's layout params to the base adapter's
        // setLayoutParams.
        if (imageMessage.isPending()) {
            ViewGroup.LayoutParams layoutParams = viewHolder.messageContainer.getLayoutParams();
            setLayoutParams(layoutParams);
        }
    }


}
