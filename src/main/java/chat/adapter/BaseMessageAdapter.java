/*
 * Base of the chat's row delegates. A subclass makes its holder in createViewHolder and fills it
 * in bindMessage, which is reached through bindViewHolder, using the shared helpers for
 * visibility, bubble margins and backgrounds, text, links and avatars. Several methods only
 * forward to another one, so overriding the target changes every name that forwards to it:
 * setLayoutParams, linkify, setUploadCallback, setAvatar, loadAvatar, getFileDescription,
 * formatTimestamp and getTitle. listener is assigned from outside after construction.
 */
package chat.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.model.ChatItem;
import app.model.ImageMessage;
import app.model.MessageFlags;
import com.helpshift.R;
import com.helpshift.util.LinkifyUtil;

/**
 * The base of the chat's row delegates: makes a row's holder and binds an item to it, with the helpers
 * the rows share. listener is the chat's presenter (an app.ui.ChatPresenter).
 */
public abstract class BaseMessageAdapter {

    /** The presenter that the rows hand their clicks to. */
    public interface ChatActionListener {
    }

    public final Context context;
    /**
     * Null until assigned. ReviewRequestClickListener casts it, so a row with that button needs it
     * set before any click.
     */
    public BaseAdminMessageAdapter.MessageListener listener;

    public BaseMessageAdapter(Context context) {
        this.context = context;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    /**
     * Only forwards to bindMessage, which is empty here, so a subclass that overrides neither
     * leaves the holder as createViewHolder made it.
     */
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem item) {
        bindMessage(holder, item);
    }

    public void bindMessage(RecyclerView.ViewHolder holder, ChatItem item) {
    }

    public void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // an agent's bubble keeps a margin on the side away from it
    public void setMargins(ViewGroup.LayoutParams params) {
        // Only margin-carrying params change, and only their right margin; the int cast cuts the
        // dimension to whole pixels.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).rightMargin =
                    (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_medium);
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        setMargins(params);
    }

    // a user's bubble keeps a margin on the side away from it
    public void applyLayoutParams(ViewGroup.LayoutParams params) {
        // Like setMargins, but sets the left margin instead.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin =
                    (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin_medium);
        }
    }

    // a user's bubble: with a tail when it starts its group
    public void applyFlags(View container, MessageFlags flags) {
        // Picks the rounded bubble when flags.isRounded is set, else the admin bubble, and tints
        // it with the theme's accent colour.
        com.helpshift.util.ThemeUtils.setTintedBackground(context, container,
                flags.isRounded ? R.drawable.hs__chat_bubble_rounded : R.drawable.hs__chat_bubble_admin,
                R.attr.colorAccent);
    }

    public void applyMessageFlags(View container, MessageFlags flags) {
        applyFlags(container, flags);
    }

    public String getContentDescription(ChatItem item) {
        String sender = item.getSenderName();
        // A null sender or body becomes an empty part, while the comma before the date stays:
        // sender "Bot", body null and date text D give "Bot, , D".
        return (sender == null ? "" : sender + ", ") + (item.body == null ? "" : item.body) + ", " + item.getDateText();
    }

    public String getFileDescription(ImageMessage message) {
        return getContentDescription(message);
    }

    public void setDateText(TextView view, MessageFlags flags, String text) {
        // The text is set even when the date is hidden, so a later visibility change shows the
        // current date.
        view.setText(text);
        setVisible(view, flags.showDate);
    }

    // a message's text as its bubble shows it
    public String formatText(String text) {
        // Null becomes empty and outer whitespace goes: "  Thanks \n" gives "Thanks".
        return text == null ? "" : text.trim();
    }

    public String formatTimestamp(String text) {
        return formatText(text);
    }

    // a tap on the text goes to callback.onTextClick(), a tap on a link in it to callback.onLinkClick(link)
    public void setClickListener(TextView view, LinkifyUtil.LinkCallback callback) {
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        // With no movement method the link spans don't react to taps themselves, and every tap
        // goes to the view's click listener.
        view.setMovementMethod(null);
        // With no callback, any earlier click listener is removed, while the links stay marked.
        if (callback == null) {
            view.setOnClickListener(null);
            return;
        }
        // Any tap on the view reports the first link found, even when the text has two. Text
        // without links reports a text click.
        view.setOnClickListener(v -> {
            android.text.Spannable text = view.getText() instanceof android.text.Spannable
                    ? (android.text.Spannable) view.getText() : null;
            android.text.style.URLSpan[] links = text == null ? new android.text.style.URLSpan[0]
                    : text.getSpans(0, text.length(), android.text.style.URLSpan.class);
            if (links.length > 0) {
                callback.onLinkClick(links[0].getURL());
            } else {
                callback.onTextClick();
            }
        });
    }

    public void linkify(TextView view, LinkifyUtil.LinkCallback callback) {
        setClickListener(view, callback);
    }

    public void setUploadCallback(TextView view, LinkifyUtil.LinkCallback callback) {
        setClickListener(view, callback);
    }

    // the sender's avatar: the configuration's fallback image of bots or agents once it is downloaded
    public void bindAvatar(ChatItem item, ImageView view) {
        // A row without an avatar view skips both the image and its description.
        if (view != null) {
            // Bots get the bot image key. Agents, and items with no sender, get the agent key.
            String key = item.sender != null && item.sender.role == app.model.Author.AuthorType.BOT
                    ? "botFallbackImageLocalPath" : "agentFallbackImageLocalPath";
            // Reads the path from the session configuration that Support.configure puts on the
            // dispatcher, so the SDK must be installed and configured before rows bind.
            app.image.ImageLoader.getInstance().load(com.helpshift.support.Support.dispatcher.sessionConfig.storage
                    .getString(key, ""), view, context.getDrawable(R.drawable.hs__placeholder_image), null);
            view.setContentDescription(item.getSenderName());
        }
    }

    public void setAvatar(ChatItem item, ImageView view) {
        bindAvatar(item, view);
    }

    public void loadAvatar(ChatItem item, ImageView view) {
        bindAvatar(item, view);
    }

    // the title a request row shows: its message's text
    public String getTitle(String titleKey) {
        return formatText(titleKey);
    }
}
