/*
 * Binds a row showing the conversation's issue id and offers a context menu on it. The label text
 * is formatted from a header string, and the long-press menu recovers the id by splitting that
 * text on '#'. The header format and the menu's parsing must therefore stay in step. The row's top
 * margin is 18dp when the message asks for spacing and 0 otherwise.
 */
package chat.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatItem;
import app.model.PublishIdMessage;
import app.ui.ChatPresenter;

import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

public class PublishIdAdapter extends BaseMessageAdapter {

    public class PublishIdViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public final TextView publishIdLabel;

        public PublishIdViewHolder(View itemView) {
            super(itemView);

            publishIdLabel = itemView.findViewById(R.id.issue_publish_id_label);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // Without a listener, no menu items are added and the system shows an empty menu.
            if (listener != null) {
                // The publish id follows the '#' in the label text.
                String[] parts = ((TextView) view).getText().toString().split("#");
                // With no '#' in the text, the split gives one part and nothing is added. "Issue
                // #123" gives parts[1] = "123". If more '#' follow, only the text up to the next
                // one is used, so "Issue #12#3" gives "12".
                if (parts.length > 1) {
                    ChatActionListener actionListener = listener;
                    String publishId = parts[1];
                    ((ChatPresenter) actionListener).onCreatePublishIdContextMenu(menu, publishId);
                }
            }
        }
    }

    public PublishIdAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_publish_id_layout, parent, false);
        PublishIdViewHolder viewHolder = new PublishIdViewHolder(v);
        // The holder registers itself as the label's context-menu listener once, at creation, not
        // on each bind.
        viewHolder.publishIdLabel.setOnCreateContextMenuListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem message) {
        PublishIdViewHolder viewHolder = (PublishIdViewHolder) holder;
        PublishIdMessage publishIdMessage = (PublishIdMessage) message;

        RecyclerView.LayoutParams lps =
                (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();

        // The margin is reset to 0 when no spacing is wanted, so a recycled row does not keep a
        // previous 18dp margin.
        if (publishIdMessage.topSpacing) {
            lps.topMargin = (int) ThemeUtils.dpToPx(context, 18.0f);
        } else {
            lps.topMargin = 0;
        }

        // Setting the params again makes the changed margin take effect.
        viewHolder.itemView.setLayoutParams(lps);

        viewHolder.publishIdLabel.setText(context.getString(R.string.hs__conversation_issue_id_header, publishIdMessage.publishId));
        // The spoken description uses its own string, built from the same id as the visible
        // header.
        String contentDescription = context.getString(R.string.hs__conversation_publish_id_voice_over, publishIdMessage.publishId);
        viewHolder.publishIdLabel.setContentDescription(contentDescription);
    }
}
