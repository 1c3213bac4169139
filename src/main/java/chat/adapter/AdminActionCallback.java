/*
 * Forwards clicks from an admin timestamp row to the chat presenter. A click on the plain text
 * calls onDownloadFailed, and a click on a link passes the link's path and the bound message to
 * onDownloadSucceeded.
 */
package chat.adapter;

import app.model.ChatItem;
import app.ui.ChatPresenter;

public class AdminActionCallback implements com.helpshift.util.LinkifyUtil.LinkCallback {
    public final AdminTimestampMessageAdapter owner;
    public final ChatItem message;

    public AdminActionCallback(AdminTimestampMessageAdapter owner, ChatItem message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onTextClick() {
        if (owner.listener != null) {
            ((ChatPresenter) owner.listener).onDownloadFailed();
        }
    }

    @Override
    public void onLinkClick(String path) {
        if (owner.listener != null) {
            ((ChatPresenter) owner.listener).onDownloadSucceeded(path, message);
        }
    }
}
