/*
 * Builds or updates the options picker bottom sheet on the controller's renderer. The renderer is
 * cast to ConversationalRenderer, and its bottomSheet field picks the path: if a sheet exists,
 * only its agent flag and header search text are updated. Otherwise the picker layout is inflated
 * into a new PickerBottomSheet, its views are looked up and stored on the renderer, tinted, given
 * an adapter over the controller's options and wired to click, text and sheet listeners, and the
 * sheet is then attached to its anchor or added to the window. Title, showAgent and header search
 * text come from the OptionsMessage payload.
 */
package app.conversation2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.helpshift.R;
import com.helpshift.util.ThemeUtils;

import java.util.List;

import app.adapter.PickerAdapter;
import app.bottomsheet.AttachSheetRunnable;
import app.bottomsheet.PickerBottomSheet;
import app.bottomsheet.PickerSheetCallback;
import app.compat.ColorResolver;
import app.conversation.ConversationRenderer;
import device.DeviceInfo;
import app.model.OptionsMessage;
import domain.Task;
import app.ui.BackClickListener;
import app.ui.ClearClickListener;
import app.ui.CollapseClickListener;
import app.ui.CollapsedHeaderClickListener;
import app.ui.ConversationalRenderer;
import app.ui.PickerOptionSelectListener;
import app.ui.PickerSheetListener;
import app.ui.SearchClickListener;
import app.ui.SearchEditorActionListener;
import app.ui.SearchTextWatcher;
import app.view.ViewState;

public class PickerSheetOpener extends Task {
    public final ConversationController viewModel;
    public final OptionsMessage pickerState;

    public PickerSheetOpener(ConversationController viewModel, OptionsMessage pickerState) {
        this.viewModel = viewModel;
        this.pickerState = pickerState;
    }

    @Override
    public void execute() {
        ConversationRenderer renderer = viewModel.renderer;
        // The option list is read before the branch but used only when a new sheet is built.
        List<OptionItem> data = viewModel.optionsModel.getOptions();
        boolean showAgent = pickerState.payload.showAgent;
        String title = pickerState.payload.title;
        String headerSearchText = pickerState.payload.headerSearchText;
        // The renderer must be a non-null ConversationalRenderer; the cast and the field read
        // below have no guard.
        ConversationalRenderer listener = (ConversationalRenderer) renderer;

        // An existing sheet is reused as is, so the title and option list in this message are not
        // applied on this path.
        if (listener.bottomSheet != null) {
            listener.updatePickerState(showAgent, headerSearchText);
        } else {
            boolean isTablet = DeviceInfo.isTablet(listener.rootView.getContext());
            // Tablets get 0.8 and other devices 1.0, passed to the sheet as its maximum height
            // fraction.
            float maxHeightPercentage = isTablet ? 0.8f : 1.0f;

            Window window = listener.window;
            View contentView = listener.contentView;
            // Fails before any view is created or added to the window.
            if (window == null) {
                throw new IllegalArgumentException("Bottomsheet layout window can not be null");
            }
            // An empty placeholder view is added to the window first and handed to the sheet.
            View placeholderView = new View(contentView.getContext());
            window.addContentView(placeholderView, window.getAttributes());
            LayoutInflater inflater = LayoutInflater.from(window.getContext());
            View pickerLayout = inflater.inflate(R.layout.hs__picker_layout, null);
            ViewGroup wrapper = (CoordinatorLayout) inflater.inflate(R.layout.hs__bottomsheet_wrapper, null);
            FrameLayout sheetContainer = (FrameLayout) wrapper.findViewById(R.id.hs__bottom_sheet);

            // The sheet is stored on the renderer, so later runs of this task take the update
            // branch above.
            listener.bottomSheet = new PickerBottomSheet(pickerLayout, window, contentView, placeholderView, true, maxHeightPercentage, wrapper, sheetContainer);

            // Views are stored in renderer fields rather than locals, so they stay reachable after
            // this task ends.
            listener.bottomSheetBehavior = listener.bottomSheet.getBehavior();
            View sheetView = listener.bottomSheet.pickerView;
            listener.collapsedShadow = sheetView.findViewById(R.id.hs__picker_collapsed_shadow);
            listener.expandedShadow = sheetView.findViewById(R.id.hs__picker_expanded_shadow);
            listener.optionsList = (RecyclerView) sheetView.findViewById(R.id.hs__optionsList);

            // Vertical and not reversed, so options appear top to bottom in list order.
            listener.optionsList.setLayoutManager(new LinearLayoutManager(sheetView.getContext(), LinearLayoutManager.VERTICAL, false));

            listener.searchButton = (ImageView) sheetView.findViewById(R.id.hs__picker_action_search);
            listener.clearButton = (ImageView) sheetView.findViewById(R.id.hs__picker_action_clear);
            listener.collapseButton = (ImageView) sheetView.findViewById(R.id.hs__picker_action_collapse);
            listener.backButton = (ImageView) sheetView.findViewById(R.id.hs__picker_action_back);
            listener.searchInput = (EditText) sheetView.findViewById(R.id.hs__picker_header_search);
            listener.expandedHeaderText = (TextView) sheetView.findViewById(R.id.hs__expanded_picker_header_text);
            listener.expandedHeader = sheetView.findViewById(R.id.hs__picker_expanded_header);
            listener.collapsedHeader = sheetView.findViewById(R.id.hs__picker_collapsed_header);
            listener.collapsedHeaderText = (TextView) sheetView.findViewById(R.id.hs__collapsed_picker_header_text);
            listener.emptyPickerView = sheetView.findViewById(R.id.hs__empty_picker_view);
            listener.expandButton = (ImageView) sheetView.findViewById(R.id.hs__picker_action_expand);

            listener.expandedHeaderText.setText(title);
            listener.collapsedHeaderText.setText(title);

            // The same title-based description is set on both the collapsed header and its text
            // for accessibility services.
            String pickerDescriptionText = listener.rootView.getResources().getString(R.string.hs__picker_options_expand_header_voice_over, title);
            listener.collapsedHeader.setContentDescription(pickerDescriptionText);
            listener.collapsedHeaderText.setContentDescription(pickerDescriptionText);
            Context context = listener.context;
            Drawable searchIcon = listener.searchButton.getDrawable();
            // The four expanded-header icons share one tint attribute; the expand button alone
            // takes the collapsed-picker colour attribute.
            int expandedPickerIconColor = R.attr.hs__expandedPickerIconColor;
            ThemeUtils.tintDrawable(context, searchIcon, expandedPickerIconColor);
            ThemeUtils.tintDrawable(listener.context, listener.backButton.getDrawable(), expandedPickerIconColor);
            ThemeUtils.tintDrawable(listener.context, listener.collapseButton.getDrawable(), expandedPickerIconColor);
            ThemeUtils.tintDrawable(listener.context, listener.clearButton.getDrawable(), expandedPickerIconColor);
            ThemeUtils.tintDrawable(listener.context, listener.expandButton.getDrawable(), R.attr.hs__collapsedPickerIconColor);
            // 142 dp sets the peek height once converted to pixels, and is reused below to derive
            // the bottom padding.
            int pickerLayoutHeight = 142;
            listener.bottomSheetBehavior.setPeekHeight((int) ThemeUtils.dpToPx(listener.context, pickerLayoutHeight));

            PickerOptionSelectListener pickerOptionSelectListener = listener.optionSelectListener;
            // The adapter gets the option list read at the start; selections go to the renderer's
            // option select listener.
            listener.pickerAdapter = new PickerAdapter(data, pickerOptionSelectListener);
            listener.optionsList.setAdapter(listener.pickerAdapter);
            // The collapsed shadow gets a bottom-to-top gradient from the given colour resource to
            // 0, which is a fully transparent colour.
            ThemeUtils.setGradientBackground(listener.collapsedShadow, ColorResolver.getColor(listener.context, R.color.hs__color_40000000), 0, GradientDrawable.Orientation.BOTTOM_TOP);
            listener.resetHeaderViews();

            // Both branches call updatePickerState with the same arguments; here it runs after the
            // header reset and before updatePickerViews.
            listener.updatePickerState(showAgent, headerSearchText);
            listener.updatePickerViews();

            // Height in dp: smaller without the footer and on tablets
            int maxHeight = pickerLayoutHeight - (listener.hasFooter ? 0 : 14);
            // Example: with a footer, phones get 142 and tablets 138; without one, phones get 128
            // and tablets 124.
            int paddingHeight = isTablet ? maxHeight - 4 : maxHeight;
            listener.applyBottomPadding(listener.rootView, paddingHeight);

            // Each search and button listener receives the renderer, so their actions go through
            // it.
            listener.searchInput.addTextChangedListener(new SearchTextWatcher(listener));
            listener.searchInput.setOnEditorActionListener(new SearchEditorActionListener(listener));
            listener.searchButton.setOnClickListener(new SearchClickListener(listener));

            listener.backButton.setOnClickListener(new BackClickListener(listener));
            listener.clearButton.setOnClickListener(new ClearClickListener(listener));
            listener.collapseButton.setOnClickListener(new CollapseClickListener(listener));
            listener.collapsedHeader.setOnClickListener(new CollapsedHeaderClickListener(listener));

            // Registered on the sheet before the sheet is attached below.
            listener.bottomSheet.listeners.add(new PickerSheetListener(listener));

            listener.applyInitialState();

            PickerBottomSheet sheet = listener.bottomSheet;
            // pickerView was inflated with no parent, so it has no layout params until this add;
            // the no-anchor branch reads them afterwards.
            sheet.sheetContainer.addView(sheet.pickerView);
            BottomSheetBehavior behavior = sheet.getBehavior();
            PickerSheetCallback sheetCallback = new PickerSheetCallback(sheet);
            // setBottomSheetCallback(null) clears the behavior's registered callbacks, so
            // PickerSheetCallback is the one left after the add.
            behavior.setBottomSheetCallback(null);
            behavior.addBottomSheetCallback(sheetCallback);
            View anchorView = sheet.anchorView;
            if (anchorView != null) {
                // Attach right away if the anchor is laid out, otherwise once it is
                if (ViewState.isLaidOut(anchorView)) {
                    sheet.attachToAnchor();
                } else {
                    // AttachSheetRunnable runs later from the anchor's message queue instead of
                    // attaching now.
                    sheet.anchorView.post(new AttachSheetRunnable(sheet));
                }
            } else {
                // No anchor: add the wrapper to the window filling it
                Window sheetWindow = sheet.window;
                View wrapperView = sheet.wrapperView;
                ViewGroup.LayoutParams layoutParams = sheet.pickerView.getLayoutParams();
                // -1 is MATCH_PARENT for both dimensions; these params, taken from pickerView, are
                // reused for the wrapper.
                layoutParams.height = -1;
                layoutParams.width = -1;
                sheetWindow.addContentView(wrapperView, layoutParams);
            }
        }
    }
}
