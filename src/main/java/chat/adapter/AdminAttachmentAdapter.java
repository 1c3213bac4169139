/*
 * Renders admin attachment messages as a bubble with file name and size. Exactly one of three
 * indicators shows, picked by the message's download state: a download button, a downloaded icon
 * or a progress bar. The same state also chooses the file name colour, the size text and the
 * accessibility description. A tap on the bubble goes to AttachmentDownloadClickListener, which a
 * new bind replaces. The holder tints its drawables once, when the row is created.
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

import app.model.AttachmentMessage;
import app.model.ChatItem;
import util.ThemeColors;

import app.util.TextAndViewUtils;
import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

public class AdminAttachmentAdapter extends BaseAdminMessageAdapter {

    public AdminAttachmentAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem item) {
        AttachmentHolder view = (AttachmentHolder) holder;
        AttachmentMessage msg = (AttachmentMessage) item;

        boolean showDownload = false;
        boolean showDownloaded = false;
        boolean showProgress = false;
        // Primary text colour is the default; only the DOWNLOADED state switches the name to the
        // accent colour.
        int textColor = ThemeColors.resolveColor(context, android.R.attr.textColorPrimary);
        String sizeText = msg.getSizeText();
        String contentDesc = "";

        // A state not listed here shows no indicator and keeps the primary colour, the plain size
        // text and an empty description.
        switch (msg.downloadState) {
            case DOWNLOAD_NOT_STARTED:
                contentDesc = context.getString(R.string.hs__attachment_not_downloaded_voice_over,
                        msg.fileName, msg.getSizeText());
                showDownload = true;
                break;
            case DOWNLOADING:
                // While downloading, the size text becomes getFilePath, a slash, then getSizeText
                // when the former is not blank; for example, values A and B show as A/B, and a
                // blank first value shows B alone.
                String path = msg.getFilePath();
                sizeText = !TextAndViewUtils.isBlank(path)
                        ? new StringBuilder(path).append("/").append(msg.getSizeText()).toString()
                        : msg.getSizeText();
                // The spoken description gets both values separately rather than the joined size
                // text.
                contentDesc = context.getString(R.string.hs__attachment_downloading_voice_over,
                        msg.fileName, msg.getFilePath(), msg.getSizeText());
                showProgress = true;
                break;
            case DOWNLOADED:
                textColor = ThemeColors.resolveColor(context, R.attr.colorAccent);
                contentDesc = context.getString(R.string.hs__attachment_downloaded__voice_over, msg.fileName);
                showDownloaded = true;
                break;
        }

        // All three indicators are set on every bind so a recycled row never keeps an indicator
        // from another state.
        setVisible(view.downloadButton, showDownload);
        setVisible(view.iconView, showDownloaded);
        setVisible(view.progressBar, showProgress);

        view.fileNameText.setText(msg.fileName);
        view.fileSizeText.setText(sizeText);
        view.fileNameText.setTextColor(textColor);

        // A new listener per bind ties the click to this message and replaces the one from any
        // earlier bind.
        view.messageBubble.setOnClickListener(new AttachmentDownloadClickListener(this, msg));
        view.messageBubble.setContentDescription(contentDesc);
        view.layout.setContentDescription(getContentDescription(msg));

        // Only the first message of a group gets the base adapter's margins on its bubble.
        if (msg.isGroupStart()) {
            ViewGroup.LayoutParams params = view.messageBubble.getLayoutParams();
            setMargins(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View holder = inflater.inflate(R.layout.hs__msg_attachment_generic, parent, false);
        return new AttachmentHolder(holder);
    }


    /**
     * Caches the row's children and tints them once at creation using the enclosing adapter's
     * context.
     */
    public final class AttachmentHolder extends RecyclerView.ViewHolder {
        public final View downloadButton;
        public final ImageView iconView;
        public final View messageBubble;
        public final ProgressBar progressBar;
        public final TextView fileNameText;
        public final TextView fileSizeText;
        public final View layout;

        public AttachmentHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.admin_attachment_message_layout);
            fileNameText = (TextView) itemView.findViewById(R.id.attachment_file_name);
            fileSizeText = (TextView) itemView.findViewById(R.id.attachment_file_size);
            messageBubble = itemView.findViewById(R.id.admin_message);
            downloadButton = itemView.findViewById(R.id.download_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            iconView = (ImageView) itemView.findViewById(R.id.attachment_icon);

            // The foreground image is only tinted here and is not kept as a field.
            ImageView foregroundImageView = (ImageView) itemView.findViewById(R.id.hs_download_foreground_view);
            ThemeUtils.tintDrawable(context, foregroundImageView.getDrawable(), R.attr.hs__chatBubbleMediaBackgroundColor);
            ThemeUtils.tintDrawable(context, messageBubble.getBackground(), R.attr.hs__chatBubbleMediaBackgroundColor);
            // The progress bar's indeterminate drawable and the downloaded icon both take the
            // accent colour, matching the downloaded name colour.
            ThemeUtils.tintDrawable(context, progressBar.getIndeterminateDrawable(), R.attr.colorAccent);
            ThemeUtils.tintDrawable(context, iconView.getDrawable(), R.attr.colorAccent);
        }
    }
}
