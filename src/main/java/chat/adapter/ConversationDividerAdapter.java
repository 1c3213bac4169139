/*
 * Binds a divider row between conversations, which may carry a "conversation closed" label.
 */
package chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatItem;
import app.model.DividerMessage;

import com.helpshift.R;

public class ConversationDividerAdapter extends BaseMessageAdapter {

    public class DividerViewHolder extends RecyclerView.ViewHolder {
        public View dividerView;
        public TextView conversationClosedView;

        public DividerViewHolder(View itemView) {
            super(itemView);

            dividerView = itemView.findViewById(R.id.conversations_divider);
            conversationClosedView = itemView.findViewById(R.id.conversation_closed_view);
        }
    }

    public ConversationDividerAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with the parent's context and does not attach, since RecyclerView adds the row
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_system_divider_layout, parent, false);
        return new DividerViewHolder(v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem message) {
        DividerViewHolder viewHolder = (DividerViewHolder) holder;
        DividerMessage dividerMessage = (DividerMessage) message;

        String contentDescription;

        // When visible is true, the closed label shows and the divider gets an empty description.
        // When false, the label is hidden and the divider carries the spoken divider text.
        if (dividerMessage.visible) {
            viewHolder.conversationClosedView.setVisibility(View.VISIBLE);
            contentDescription = "";
        } else {
            viewHolder.conversationClosedView.setVisibility(View.GONE);
            contentDescription = context.getString(R.string.hs__conversations_divider_voice_over);
        }

        viewHolder.dividerView.setContentDescription(contentDescription);
    }
}
