/*
 * Link callback passed to linkify for an admin bubble. A tap on the text, or on a link, is
 * forwarded to the adapter's listener cast to ChatPresenter, and nothing happens when the adapter
 * has no listener. A link tap also passes along the message this callback was built with.
 */
package chat.adapter;

import com.helpshift.util.LinkifyUtil;

import app.model.ChatItem;
import app.ui.ChatPresenter;

public class AdminMessageCallbacks implements LinkifyUtil.LinkCallback {
    public final AdminSuggestionAdapter adapter;
    public final ChatItem message;

    public AdminMessageCallbacks(final AdminSuggestionAdapter adapter, final ChatItem message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onTextClick() {
        if (adapter.listener != null) {
            ((ChatPresenter) adapter.listener).onAdminMessageClick();
        }
    }

    @Override
    public void onLinkClick(final String uri) {
        if (adapter.listener != null) {
            ((ChatPresenter) adapter.listener).onLinkClick(uri, message);
        }
    }
}
