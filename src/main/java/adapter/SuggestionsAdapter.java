/*
 * Shows suggestions as plain text rows and passes a tapped one to the OnSelect given at
 * construction. Callers edit the public items list in place, then call
 * changeNotifier.notifyChanged() so the list redraws.
 */
package adapter;

import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.conversation2.Suggestion;
import java.util.ArrayList;
import java.util.List;

/** The smart intent's suggestions under the composer: one label each; a tap hands the option on. */
public class SuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSelect {
        void onSelected(Suggestion suggestion);
    }

    public final List<Suggestion> items = new ArrayList<>();
    public final ChangeNotifier changeNotifier = new ChangeNotifier();
    public final OnSelect onSelect;

    public SuggestionsAdapter(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    public class ChangeNotifier {
        public void notifyChanged() {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is a bare TextView made in code; viewType is ignored, so all rows are of one
        // kind.
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Suggestion suggestion = items.get(position);
        ((TextView) holder.itemView).setText(suggestion.option.label);
        // The listener is set again on every bind, so a recycled row passes on the suggestion it
        // shows now.
        holder.itemView.setOnClickListener(v -> onSelect.onSelected(suggestion));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
