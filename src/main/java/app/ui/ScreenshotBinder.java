/*
 * Toggles the composer's attachment button from a visibility state. When hiding the button, it
 * also notifies the composer and hides the screenshot attachment menu item. The reply field's left
 * padding is adjusted to match.
 */
package app.ui;

import android.view.View;

import com.helpshift.R;

import bb.Binder;
import bb.VisibilityState;
import ma.MenuHandler;
import ma.MenuItemType;
import ma.SupportMenuController;

public class ScreenshotBinder implements Binder {

    public final ChatScreen host;

    public ScreenshotBinder(final ChatScreen host) {
        this.host = host;
    }

    @Override
    public void onChanged(Object value) {
        VisibilityState state = (VisibilityState) value;
        ComposerView composer = host.composer;
        boolean visible = state.visible;
        if (visible) {
            composer.attachmentButton.setVisibility(View.VISIBLE);
        } else {
            composer.attachmentButton.setVisibility(View.GONE);
            composer.onHideAttachmentButton();
            MenuItemType itemType = MenuItemType.SCREENSHOT_ATTACHMENT;
            MenuHandler menuHandler = composer.menuHandler;
            // The menu handler can be absent; when present, it is assumed to be a
            // SupportMenuController.
            if (menuHandler != null) {
                ((SupportMenuController) menuHandler).setMenuItemVisibility(itemType, false);
            }
        }
        // Without the attachment button the reply field gets a left margin instead
        int padding = !visible
                ? (int) composer.replyBox.getResources().getDimension(R.dimen.activity_horizontal_margin_medium)
                : 0;
        // Top, right and bottom padding are always set to zero here, replacing whatever the layout
        // gave them.
        composer.replyField.setPadding(padding, 0, 0, 0);
    }
}
