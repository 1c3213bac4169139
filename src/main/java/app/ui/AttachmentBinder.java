/*
 * Binds attachment state to the form's attachment views. An attachment with a non-blank image path
 * is loaded into the preview image, with the placeholder drawable shown meanwhile; otherwise the
 * name, image and size views are hidden.
 */
package app.ui;

import android.view.View;

import app.util.TextAndViewUtils;
import com.helpshift.R;

import bb.AttachmentState;
import bb.Binder;
import j8.AttachmentInfo;
import app.image.ImageLoader;

public class AttachmentBinder implements Binder {

    public final FormHost host;

    public AttachmentBinder(final FormHost host) {
        this.host = host;
    }

    @Override
    public void onChanged(Object value) {
        AttachmentInfo info = ((AttachmentState) value).info;
        FormViews views = host.views;
        if (info != null && !TextAndViewUtils.isBlank(info.imagePath)) {
            String imagePath = info.imagePath;
            String fileName = info.fileName;
            Long fileSize = info.fileSize;
            // The callback gets the views plus the file name and size, and on this path nothing
            // else is set here.
            ImageLoader.getInstance()
                    .load(imagePath, views.attachmentImage,
                            views.rootView.getResources().getDrawable(R.drawable.hs__placeholder_image),
                            new ImageLoadCallback(views, fileName, fileSize));
        } else {
            views.attachmentNameText.setVisibility(View.GONE);
            views.attachmentImage.setVisibility(View.GONE);
            views.attachmentSizeText.setVisibility(View.GONE);
        }
    }
}
