package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** The chat list's adapter. */
public abstract class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void refresh() {
        notifyDataSetChanged();
    }
}
