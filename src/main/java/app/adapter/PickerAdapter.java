/*
 * Lists picker options, narrows them by text search and hands a tapped row to the
 * PickerOptionSelectListener. options keeps the full set while items holds what is shown; filter
 * rebuilds items from options each time, so narrowing never loses options.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.conversation2.OptionItem;
import app.ui.PickerOptionSelectListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The picker's list: the options that match the search, each a row that picks it. */
public class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<OptionItem> options;
    public final PickerOptionSelectListener listener;
    public List<OptionItem> items;

    public PickerAdapter(List<OptionItem> options, PickerOptionSelectListener listener) {
        this.options = options;
        this.listener = listener;
        // Until the first filter, items is the options list itself, not a copy.
        this.items = options;
    }

    // the options whose text holds the query (all for an empty one)
    public void filter(String query) {
        // query must not be null; an empty or blank query matches every option, since every string
        // contains the empty one.
        String lower = query.trim().toLowerCase(Locale.ROOT);
        items = new ArrayList<>();
        for (OptionItem option : options) {
            // Both sides are lowercased in Locale.ROOT, so "Apple" matches the query " ap ".
            if (option.text.toLowerCase(Locale.ROOT).contains(lower)) {
                items.add(option);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionItem option = items.get(position);
        ((TextView) holder.itemView).setText(option.text);
        holder.itemView.setOnClickListener(view -> listener.onOptionSelected(option));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
