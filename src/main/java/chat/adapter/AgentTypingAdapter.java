/*
 * Keeps a Context and defines a view holder that finds the agent typing container in a given view;
 * nothing here inflates, binds or shows that container.
 */
package chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

public class AgentTypingAdapter {

    public Context context;

    public AgentTypingAdapter(final Context context) {
        this.context = context;
    }

    public final class AgentTypingViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout typingContainer;

        public AgentTypingViewHolder(final View view) {
            super(view);
            typingContainer = (LinearLayout) view.findViewById(R.id.agent_typing_container);
        }
    }
}
