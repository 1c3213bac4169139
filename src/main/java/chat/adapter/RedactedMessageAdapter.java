/*
 * Binds a system row saying that messages were redacted, with wording chosen by how many were
 * redacted.
 */
package chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatItem;
import app.model.RedactedMessage;

import com.helpshift.R;

public class RedactedMessageAdapter extends BaseMessageAdapter {

    public class RedactedViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public RedactedViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.conversation_redacted_view);
        }
    }

    public RedactedMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.hs__msg_system_conversation_redacted_layout, parent, false);
        return new RedactedViewHolder(v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, ChatItem message) {
        RedactedViewHolder viewHolder = (RedactedViewHolder) holder;
        RedactedMessage redactedMessage = (RedactedMessage) message;

        int redactedMessagesCount = redactedMessage.count;

        String resultText;
        // Only a count above 1 uses the plural string, with the number filled in; for example, 3
        // produces the multiple form with 3. A count of 1, 0 or below falls to the singular
        // string, which has no number.
        if (redactedMessagesCount > 1) {
            resultText = context.getString(R.string.hs__conversation_redacted_status_multiple, redactedMessagesCount);
        } else {
            resultText = context.getString(R.string.hs__conversation_redacted_status);
        }

        TextView redactedTextView = viewHolder.textView;
        redactedTextView.setText(resultText);
    }
}
