/*
 * Binds a user attachment row whose look depends on the message's transfer status. bindMessage
 * starts from defaults: half opacity, no indicator, no click, and the theme's primary and
 * secondary colors. The switch on status overrides these, and then every visibility, text, color,
 * listener and accessibility label is applied in one pass. The holder doubles as the retry click
 * listener and reports its adapter position to the presenter. A fresh UserAttachmentClickListener
 * handles taps on the row when the status allows it.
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

import com.helpshift.R;

import app.model.AttachmentMessage;
import app.model.ChatItem;
import app.model.MessageFlags;
import app.ui.ChatPresenter;
import app.util.UiUtils;

public class UserAttachmentAdapter extends BaseAdminMessageAdapter {
    public UserAttachmentAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(RecyclerView.ViewHolder viewHolder, ChatItem item) {
        final UserAttachmentViewHolder holder = (UserAttachmentViewHolder) viewHolder;
        // Only AttachmentMessage items may be routed to this adapter; any other ChatItem type
        // throws ClassCastException here.
        AttachmentMessage message = (AttachmentMessage) item;

        int fileNameTextColor = UiUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        int dateTextColor = UiUtils.getThemeColor(context, android.R.attr.textColorSecondary);
        String sizeTextContent = message.getFileSize();
        String dateTextContent = message.getText();
        // The accessibility labels start empty and are always written at the end. A status that
        // sets none therefore clears any label left from a recycled row.
        String containerDesc = "";
        String layoutDesc = "";
        String retryDesc = "";

        View.OnClickListener retryListener = null;

        // A status not matched by the switch keeps these defaults: the row at 0.5 alpha, no
        // indicator or retry button, and no row click.
        float alpha = 0.5f;
        boolean showAttachment = false;
        boolean showSize = false;
        boolean showDownload = false;
        boolean showRetry = false;
        boolean attachmentClick = false;

        // Example: SENT sets alpha 1.0, shows the size icon, makes the row clickable, colors the
        // file name with the accent color and keeps the message text as the date. UNSENT_RETRYABLE
        // instead shows the icon and the retry button at 0.5 alpha, with the failure text in the
        // error color.
        switch (message.status) {
            case DOWNLOAD_NOT_STARTED:
                alpha = 1.0f;
                showDownload = true;
                attachmentClick = true;
                containerDesc = context.getString(R.string.hs__user_sent_message_voice_over, message.getSenderName());
                layoutDesc = context.getString(R.string.hs__attachment_not_downloaded_voice_over, message.fileName, message.getFileSize());
                break;

            // While sending, the progress bar shows and the date line reads the sending text. The
            // row stays faded and cannot be clicked.
            case SENDING:
                showAttachment = true;
                sizeTextContent = message.getFileSize();
                dateTextContent = context.getResources().getString(R.string.hs__sending_msg);
                containerDesc = context.getString(R.string.hs__user_sending_message_voice_over);
                break;

            case SENT:
                alpha = 1.0f;
                dateTextContent = message.getText();
                showSize = true;
                attachmentClick = true;
                fileNameTextColor = UiUtils.getThemeColor(context, R.attr.colorAccent);
                containerDesc = context.getString(R.string.hs__user_sent_message_voice_over, message.getSenderName());
                layoutDesc = context.getString(R.string.hs__attachment_downloaded__voice_over, message.fileName);
                break;

            case UNSENT_RETRYABLE:
                showSize = true;
                showRetry = true;
                retryListener = holder;
                dateTextContent = context.getResources().getString(R.string.hs__sending_fail_msg);
                dateTextColor = UiUtils.getThemeColor(context, R.attr.hs__errorTextColor);
                containerDesc = context.getString(R.string.hs__user_failed_message_voice_over);
                layoutDesc = context.getString(R.string.hs__attachment_name_voice_over, message.fileName, message.getFileSize());
                retryDesc = context.getString(R.string.hs__retry_button_voice_over);
                break;

            // During a download, the size line shows the downloaded amount instead of the full
            // size. The label gives the name, the downloaded size and the total size.
            case DOWNLOADING:
                alpha = 1.0f;
                showAttachment = true;
                sizeTextContent = message.getDownloadedSize();
                containerDesc = context.getString(R.string.hs__user_sent_message_voice_over, message.getSenderName());
                layoutDesc = context.getString(R.string.hs__attachment_downloading_voice_over, message.fileName, message.getDownloadedSize(), message.getFileSize());
                break;


            case UNSENT_NOT_RETRYABLE:

                showSize = true;
                // An unsupported file type gets its own message; any other permanent failure shows
                // the generic failure text.
                dateTextContent = message.unsupportedType ?
                        context.getString(R.string.hs__file_type_unsupported) :
                        context.getResources().getString(R.string.hs__sending_fail_msg);
                dateTextColor = UiUtils.getThemeColor(context, R.attr.hs__errorTextColor);

                containerDesc = context.getString(R.string.hs__user_attachment_rejected_voice_over);
                layoutDesc = context.getString(R.string.hs__attachment_name_voice_over, message.fileName, message.getFileSize());
                break;
        }
        MessageFlags flags = item.flags;
        setVisible(holder.downloadButton, showDownload);
        setVisible(holder.iconView, showSize);
        setVisible(holder.progressBar, showAttachment);
        setVisible(holder.retryButton, showRetry);
        // Date visibility follows the flags, not the status. item.flags is read without a null
        // check.
        setVisible(holder.dateText, flags.showDate);
        holder.layout.setAlpha(alpha);
        holder.fileName.setText(message.fileName);
        holder.fileSize.setText(sizeTextContent);
        holder.fileName.setTextColor(fileNameTextColor);
        // The date's text and color are written only when it shows, so a hidden date view keeps
        // whatever a previous bind put there.
        if (flags.showDate) {
            holder.dateText.setText(dateTextContent);
            holder.dateText.setTextColor(dateTextColor);
        }

        // The retry listener is cleared whenever the button is hidden, so a recycled holder does
        // not keep a retry action from an earlier message.
        if (showRetry) {
            holder.retryButton.setOnClickListener(retryListener);
        } else {
            holder.retryButton.setOnClickListener(null);
        }
        if (attachmentClick) {
            // A new click listener on each bind ties the tap to the message now shown.
            holder.layout.setOnClickListener(new UserAttachmentClickListener(this, message));
        } else {
            holder.layout.setOnClickListener(null);
        }

        holder.container.setContentDescription(containerDesc);

        holder.layout.setContentDescription(layoutDesc);

        holder.retryButton.setContentDescription(retryDesc);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflation uses the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.hs__msg_user_attachment_generic, parent, false);
        return new UserAttachmentViewHolder(view);
    }

    public final class UserAttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View layout;
        public final View container;
        public final TextView fileName;
        public final TextView fileSize;
        public final View downloadButton;
        public final ProgressBar progressBar;
        public final ImageView iconView;
        public final TextView dateText;
        public final ImageView retryButton;

        public UserAttachmentViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.user_attachment_message_layout);
            container = itemView.findViewById(R.id.user_attachment_container);
            fileName = (TextView) itemView.findViewById(R.id.attachment_file_name);
            fileSize = (TextView) itemView.findViewById(R.id.attachment_file_size);
            downloadButton = itemView.findViewById(R.id.download_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            iconView = (ImageView) itemView.findViewById(R.id.attachment_icon);
            dateText = (TextView) itemView.findViewById(R.id.date);
            retryButton = (ImageView) itemView.findViewById(R.id.user_message_retry_button);
            // The drawables are tinted once, here, when the holder is built, not on each bind. The
            // foreground view is looked up only for tinting and is not kept in a field.
            ImageView imageView = itemView.findViewById(R.id.hs_download_foreground_view);
            Drawable drawable = imageView.getDrawable();
            com.helpshift.util.ThemeUtils.tintDrawable(context, drawable, R.attr.hs__chatBubbleMediaBackgroundColor);
            com.helpshift.util.ThemeUtils.tintDrawable(context, progressBar.getIndeterminateDrawable(), R.attr.colorAccent);
            com.helpshift.util.ThemeUtils.tintDrawable(context, iconView.getDrawable(), R.attr.colorAccent);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getBindingAdapterPosition();
                ((ChatPresenter) listener).onItemClick(position);
            }
        }
    }
}
