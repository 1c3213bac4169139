/*
 * Holds the options picker's views and mode for the chat and switches its layouts. Nothing here
 * assigns the view fields, so they must be filled before any view method runs. showPicker reveals
 * the sheet's wrapper; hidePicker removes the sheet and clears the chat's bottom padding.
 * updatePickerViews picks headers and shadows from the behaviour's state and the list or empty
 * view from the adapter's count. startSearch and resetHeaderViews swap the expanded header between
 * search field and title, and search filters the adapter before refreshing.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.PickerAdapter;
import app.bottomsheet.PickerBottomSheet;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.helpshift.util.ThemeUtils;
import ui.ConversationScreen;

/**
 * The chat renderer under the name the picker tasks cast it to: the host of the options picker sheet
 * (PickerSheetOpener builds it and finds its views), its headers, search and states.
 */
public class ConversationalRenderer extends ConversationScreen {

    // how the options picker shows: 0 hidden, 2 shown for the bot's question
    public int pickerMode;

    // the chat: its context, window, content (the sheet's anchor) and root view
    public Context context;
    public Window window;
    public View contentView;
    public View rootView;
    // a footer shows below the chat
    public boolean hasFooter;
    public PickerOptionSelectListener optionSelectListener;
    // the agent shows beside the picker
    public boolean showAgent;

    public PickerBottomSheet bottomSheet;
    public BottomSheetBehavior bottomSheetBehavior;
    public View collapsedShadow;
    public View expandedShadow;
    public View expandedHeader;
    public View collapsedHeader;
    public View emptyPickerView;
    public RecyclerView optionsList;
    public ImageView searchButton;
    public ImageView clearButton;
    public ImageView collapseButton;
    public ImageView backButton;
    public ImageView expandButton;
    public EditText searchInput;
    public TextView expandedHeaderText;
    public TextView collapsedHeaderText;
    public PickerAdapter pickerAdapter;

    /**
     * The mode is stored even when no sheet exists yet; the wrapper only becomes visible once a
     * sheet is there.
     */
    public void showPicker(int mode) {
        pickerMode = mode;
        if (bottomSheet != null) {
            bottomSheet.wrapperView.setVisibility(View.VISIBLE);
        }
    }

    // the sheet leaves the window; the next question builds a new one
    public void hidePicker() {
        pickerMode = 0;
        if (bottomSheet != null) {
            bottomSheet.remove();
            bottomSheet = null;
            // rootView must be set whenever a sheet exists, since its padding is reset here.
            applyBottomPadding(rootView, 0);
        }
    }

    public void updatePickerState(boolean showAgent, String headerSearchText) {
        this.showAgent = showAgent;
        // A null hint keeps the current one, while showAgent is stored every time.
        if (headerSearchText != null) {
            searchInput.setHint(headerSearchText);
        }
    }

    // the headers, shadows and list as the sheet's state has them
    public void updatePickerViews() {
        boolean expanded = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
        setVisible(expandedHeader, expanded);
        setVisible(expandedShadow, expanded);
        setVisible(collapsedHeader, !expanded);
        setVisible(collapsedShadow, !expanded);
        // Zero items, whether before or after a search filter, swap the list for emptyPickerView.
        boolean empty = pickerAdapter.getItemCount() == 0;
        setVisible(optionsList, !empty);
        setVisible(emptyPickerView, empty);
    }

    // the expanded header without search: title, search and collapse
    public void resetHeaderViews() {
        // Clearing the text fires any watcher on the field; if SearchTextWatcher is attached, it
        // runs search on the empty query.
        searchInput.setText("");
        setVisible(searchInput, false);
        setVisible(backButton, false);
        setVisible(clearButton, false);
        setVisible(expandedHeaderText, true);
        setVisible(searchButton, true);
        setVisible(collapseButton, true);
    }

    // the expanded header with the search field in place of the title
    public void startSearch() {
        setVisible(expandedHeaderText, false);
        setVisible(searchButton, false);
        setVisible(collapseButton, false);
        setVisible(searchInput, true);
        setVisible(backButton, true);
        // Focus moves to the field so typing starts there; the clear button keeps its visibility
        // until search sees a query.
        searchInput.requestFocus();
    }

    // the list shows the options that hold the query
    public void search(String query) {
        pickerAdapter.filter(query);
        // query must not be null; for example, "ab" shows the clear button and "" hides it.
        setVisible(clearButton, !query.isEmpty());
        updatePickerViews();
    }

    public void applyInitialState() {
        // updatePickerViews is called directly as well, because a sheet that is already collapsed
        // gets no state-change callback, so its views would otherwise stay stale.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        updatePickerViews();
    }

    // room below the chat's rows for the picker (dp)
    public void applyBottomPadding(View view, int height) {
        // height goes through ThemeUtils.dpToPx and is truncated to int; the other three paddings
        // are kept.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (int) ThemeUtils.dpToPx(context, height));
    }

    private static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
