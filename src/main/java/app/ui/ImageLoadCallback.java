/*
 * After the attachment's image has been read, reveals the form's attachment image view and its
 * name and size lines, filled from the values given at construction.
 */
package app.ui;

import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.View;
import app.image.ImageLoader;

/** Shows the form's attachment with its name and size once its image is read. */
public class ImageLoadCallback implements ImageLoader.Callback {
    public final FormViews views;
    public final String fileName;
    public final Long fileSize;

    public ImageLoadCallback(FormViews views, String fileName, Long fileSize) {
        this.views = views;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        views.attachmentImage.setVisibility(View.VISIBLE);
        views.attachmentNameText.setText(fileName);
        views.attachmentNameText.setVisibility(View.VISIBLE);
        // A null size leaves the line empty; otherwise Formatter writes a short size with a unit,
        // such as kB or MB.
        views.attachmentSizeText.setText(fileSize == null ? "" : Formatter.formatShortFileSize(
                views.rootView.getContext(), fileSize));
        views.attachmentSizeText.setVisibility(View.VISIBLE);
    }
}
