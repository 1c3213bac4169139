/*
 * Shows a searchable, sectioned list of phone-number regions and reports the tapped region code to
 * a RegionSelectListener. On tablets it builds a plain Dialog with a dimmer and a side panel that
 * slides in; otherwise it uses a BottomSheetDialog that opens fully expanded. onActivityCreated
 * sizes the sheet or panel from the arguments and starts the enter animations, while onViewCreated
 * wires up the list, the sticky section header, fast scrolling and the search field. RegionAdapter
 * lazily builds header-and-rows pairs and flattens them through getItems, applying filterQuery on
 * every call. Tapping a row notifies the listener set in onAttach and then runs
 * dismissWithAnimation.
 */
package app.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsEvents
import app.anim.Interpolators
import app.drawable.VectorIconDrawable
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import app.util.FlagDrawables
import app.util.TextAndViewUtils
import app.util.assetDrawable
import app.util.closePath
import app.util.lineToPoint
import app.util.moveToPoint
import app.util.doWhenReady as whenReady
import app.util.dpToPx
import app.util.roundToInt
import app.util.density
import app.util.isFullscreen
import app.util.isTablet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.JsonKey
import com.sellerex.id.util.Region
import com.sellerex.id.view.FastScroll
import com.sellerex.id.view.SectionProvider
import com.sellerex.id.view.TouchInterceptingFrameLayout
import java.util.Locale
import kotlin.math.min

/**
 * The host must implement RegionSelectListener, either as the parent fragment or as the context,
 * because onAttach casts to it unconditionally.
 */
class RegionListDialogFragment : AppCompatDialogFragment() {
    /**
     * Set in onAttach and cleared in onDetach; row taps do nothing while it is null.
     */
    private var listener: RegionSelectListener? = null

    companion object {
        /**
         * currentRegion may be null and only feeds the current-location section; selectedRegion
         * gets the check mark; width and height are pixel sizes applied in onActivityCreated.
         */
        fun newInstance(currentRegion : String?, selectedRegion: String, width: Int, height: Int): RegionListDialogFragment {
            val regionListDialogFragment = RegionListDialogFragment()
            val bundle = Bundle()
            bundle.putString("currentRegion", currentRegion)
            bundle.putString("selectedRegion", selectedRegion)
            bundle.putInt("width", width)
            bundle.putInt("height", height)
            regionListDialogFragment.arguments = bundle
            return regionListDialogFragment
        }
    }

    /**
     * Suppressed because the sheet below is pinned with Gravity.RIGHT rather than END.
     */
    @SuppressLint("RtlHardcoded")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val dialog = dialog

        // Bottom-sheet path: the root view takes the passed height, and the container and
        // coordinator stop fitting system windows so they do not apply system window insets.
        if (dialog is BottomSheetDialog) {
            arguments?.let { arguments ->
                view?.layoutParams?.let { params ->
                    params.height = arguments.getInt("height")
                }
            }

            val container = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.container)
            container?.let {
                container.fitsSystemWindows = false
            }

            val coordinator = dialog.findViewById<CoordinatorLayout>(com.google.android.material.R.id.coordinator)
            coordinator?.let {
                coordinator.fitsSystemWindows = false
            }

            // With this resource flag set, the sheet is narrowed to the passed width and pinned to
            // the top-right corner instead of spanning the screen.
            if (resources.getBoolean(R.bool.isSortOfATablet)) {
                val sheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                sheet?.let {
                    arguments?.let { arguments ->
                        sheet.layoutParams?.let { params ->
                            params.width = arguments.getInt("width")
                        }
                    }

                    // The gravity is applied only when the sheet's params really are
                    // CoordinatorLayout params; otherwise the safe cast yields null and nothing
                    // changes.
                    val sheetLayoutParams = sheet.layoutParams as? CoordinatorLayout.LayoutParams
                    sheetLayoutParams?.gravity = Gravity.TOP or Gravity.RIGHT
                }
            }
        } else {
            // Plain-dialog path: the panel width is the passed width clamped to the max dimension,
            // e.g. width 900 px with a max of 600 px gives 600 px.
            arguments?.let { arguments ->
                val width = arguments.getInt("width")
                val maxWidth = resources.getDimensionPixelSize(R.dimen.region_code_dialog_max_width)

                view?.findViewById<LinearLayout>(R.id.container)?.layoutParams?.let { params ->
                    params.width = min(width, maxWidth)
                }
            }

            val dimmer = view?.findViewById<View>(R.id.dimmer)
            dimmer?.whenReady {
                // isAdded guards against the fragment being removed before the deferred callback
                // runs.
                if (isAdded) {
                    dimmer.animate()
                        .setDuration(300)
                        .setInterpolator(Interpolators.standard)
                        .alpha(1.0f)
                        .start()
                }
            }

            val popupView = view?.findViewById<LinearLayout>(R.id.container)
            // The panel needs its measured width, so the slide waits for whenReady: it starts one
            // width off to the right in LTR or to the left in RTL and animates back to 0.
            popupView?.whenReady {
                if (isAdded) {
                    val isRtl = ViewCompat.getLayoutDirection(popupView) == View.LAYOUT_DIRECTION_RTL
                    popupView.translationX = if (isRtl) -popupView.width.toFloat() else popupView.width.toFloat()
                    popupView.alpha = 1f
                    popupView.animate()
                        .setDuration(300)
                        .setInterpolator(Interpolators.standard)
                        .translationX(0f)
                        .start()
                }
            }
        }

        // Runs for both dialog kinds once the window exists.
        val window = dialog?.window
        window?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            activity?.let {
                // When the activity is fullscreen, the dialog window is made fullscreen too, and
                // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
                if (activity!!.isFullscreen) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes precedence over the activity; if the chosen one does not
        // implement RegionSelectListener, the cast throws ClassCastException.
        listener = (parentFragment ?: context) as RegionSelectListener
    }

    override fun onCancel(dialog: DialogInterface) {
        // Tracked before super so the cancel event is logged whether the sheet is swiped away or
        // tapped outside.
        SupercellId.sharedServices.analytics.trackButton(AnalyticsEvents.ButtonType.CANCEL_BUTTON_01)
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The tablet Dialog overrides back press to log the cancel and play the exit animation
        // instead of closing at once, so onCancel is not reached by that route.
        if (resources.isTablet) {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdTheme)
            return object : Dialog(context!!, theme) {
                override fun onBackPressed() {
                    SupercellId.sharedServices.analytics.trackButton(AnalyticsEvents.ButtonType.CANCEL_BUTTON_01)
                    dismissWithAnimation()
                }
            }
        } else {
            setStyle(STYLE_NO_TITLE, R.style.SupercellIdBottomSheetDialogTheme)

            val dialog = BottomSheetDialog(context!!, theme)
            // Forced to expanded on show; hideable plus skipCollapsed means a downward drag
            // dismisses the sheet instead of leaving it collapsed.
            dialog.setOnShowListener {
                val bottomSheet = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                if (bottomSheet != null) {
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    BottomSheetBehavior.from(bottomSheet).isHideable = true
                    BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
                }
            }

            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_region_list_dialog, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping the dimmer counts as a cancel and closes with the exit animation.
        view.findViewById<View>(R.id.dimmer)?.let { dimmer ->
            dimmer.setOnClickListener {
                SupercellId.sharedServices.analytics.trackButton(AnalyticsEvents.ButtonType.CANCEL_BUTTON_01)
                dismissWithAnimation()
            }
            dimmer.isSoundEffectsEnabled = false
        }

        // Every touch inside the interceptor hides the keyboard; returning false lets the touch
        // continue to the child views.
        view.findViewById<TouchInterceptingFrameLayout>(R.id.touchInterceptor).let { touchInterceptingFrameLayout: TouchInterceptingFrameLayout ->
            touchInterceptingFrameLayout.setTouchInterceptor { _, _ ->
                hideKeyboard()
                return@setTouchInterceptor false
            }
        }

        view.findViewById<RecyclerView>(R.id.list).let { recyclerView ->
            recyclerView.setHasFixedSize(true)
            val currentRegion = arguments?.getString("currentRegion")
            // The adapter needs a non-null selected code, so a missing argument becomes an empty
            // string.
            val selectedRegion = arguments?.getString("selectedRegion") ?: ""
            val adapter = RegionAdapter(currentRegion, selectedRegion)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter

            view.findViewById<FastScroll>(R.id.fastscroll).setRecyclerView(recyclerView)

            val headerTitle = view.findViewById<View>(R.id.region_header_title_sticky) as TextView
            // Starts at -1 so the first scroll callback always updates the sticky header.
            var lastPosition = -1
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // For example, with items [Header A, Albania, Algeria, Header B, Belgium] and
                    // Albania (1) first visible, index 3 is a header two rows ahead, so the sticky
                    // header stays at 0; with Algeria (2) first, index 3 is one row ahead, so the
                    // sticky header slides up by its own height; with Header B (3) first, neither
                    // applies and it returns to 0.
                    val position = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    // only update the view if the position has changed
                    if (position != lastPosition) {
                        // Current-location entries have no section title, so the sticky header is
                        // hidden; INVISIBLE keeps its layout space.
                        val sectionTitle = adapter.getSectionTitle(position)
                        if (sectionTitle != null) {
                            headerTitle.text = sectionTitle
                        }
                        headerTitle.visibility = if (sectionTitle == null) View.INVISIBLE else View.VISIBLE

                        // Despite the names, currentHeaderTitle is the header one row after the
                        // first visible item and nextHeaderTitle the header two rows after it.
                        val currentHeaderTitle = (adapter.getItems().getOrNull(position + 1) as? RegionListItem.RegionHeaderItem)?.title
                        val nextHeaderTitle = (adapter.getItems().getOrNull(position + 2) as? RegionListItem.RegionHeaderItem)?.title

                        val animFrom = {
                            headerTitle.animate()
                                    .translationY(0F)
                                    .setDuration(150L)
                                    .setInterpolator(Interpolators.enter)
                                    .start()
                        }

                        val animTo = {
                            headerTitle.animate()
                                    .translationY(-headerTitle.height.toFloat())
                                    .setDuration(150L)
                                    .setInterpolator(Interpolators.exit)
                                    .start()
                        }

                        // if the item after the selected item is a header, then we should show the header sticky view or remove it from the screen
                        when {
                            // The translationY checks keep an animation that is already at its
                            // target from being restarted on every position change.
                            nextHeaderTitle != null -> if (headerTitle.translationY != 0f) animFrom()
                            currentHeaderTitle != null -> if (headerTitle.translationY != -headerTitle.height.toFloat()) animTo()
                            else -> if (headerTitle.translationY != 0f) animFrom()
                        }

                        lastPosition = position
                    }
                }
            })
        }

        // The icon is null when there is no context, and the search field then gets no start
        // drawable.
        val icon = context?.let {
            val size = 16.dpToPx()
            // magnifying glass: a circle with a short handle
            val path = Path()
            path.addOval(RectF(1.25f, 1.25f, 11.75f, 11.75f), Path.Direction.CCW)
            path.moveToPoint(9.5f, 9.5f)
            path.lineToPoint(15, 15)
            path.closePath()
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            // Scaling the stroke by density keeps the line thickness consistent across screen
            // densities.
            paint.strokeWidth = density * 2.5f
            paint.color = ContextCompat.getColor(it, R.color.gray60)
            VectorIconDrawable("MagnifyingGlass",
                    size,
                    size,
                    Pair(path, paint)
            )
        }?.apply {
            // A compound drawable is drawn with the bounds it already has, so the 16 dp square is
            // set before it is attached.
            val sizePx = 16.dpToPx()
            val sizeRounded = sizePx.roundToInt()
            bounds = Rect(0, 0, sizeRounded, sizeRounded)
        }

        view.findViewById<EditText>(R.id.searchField).let { searchField ->
            searchField.whenReady {
                TextViewCompat.setCompoundDrawablesRelative(searchField, icon, null, null, null)
            }

            searchField.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Every text change stores the query and refreshes the whole list; the
                    // filtered items are rebuilt by getItems on each call.
                    getRegionAdapter()?.filterQuery = s.toString()
                    getRegionAdapter()?.notifyDataSetChanged()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* nothing to do */ }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* nothing to do */ }
            })

            searchField.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    hideKeyboard()
                }
            }
        }
    }

    /**
     * Fades the dimmer out over 150 ms and dismisses only when the fade ends;
     * dismissAllowingStateLoss avoids an exception if that happens after the state has been saved.
     * Without a dimmer it dismisses immediately. At the same time the panel slides out in the
     * direction it came in from.
     */
    private fun dismissWithAnimation() {
        val dimmer = view?.findViewById<View>(R.id.dimmer)
        if (dimmer != null) {
            dimmer.animate()
                .setDuration(150L)
                .setInterpolator(Interpolators.standard)
                .alpha(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        dismissAllowingStateLoss()
                    }
                })
                .start()
        } else {
            super.dismiss()
        }

        val popupView = view?.findViewById<LinearLayout>(R.id.container)
        popupView?.whenReady {
            if (isAdded) {
                val isRtl = ViewCompat.getLayoutDirection(popupView) == View.LAYOUT_DIRECTION_RTL
                val translationX = if (isRtl) -popupView.width.toFloat() else popupView.width.toFloat()
                popupView.animate()
                        .setDuration(150L)
                        .setInterpolator(Interpolators.standard)
                        .translationX(translationX)
                        .start()
            }
        }
    }

    /**
     * Null once the view is gone or the list holds another adapter type.
     */
    private fun getRegionAdapter() : RegionAdapter? = view?.findViewById<RecyclerView>(R.id.list)?.adapter as? RegionAdapter

    private fun hideKeyboard() {
        // The fragment root's window token identifies the window whose soft keyboard is hidden.
        val view = this.view
        view?.context?.let { context ->
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Receives the region code of the tapped row, such as the code passed in as selectedRegion.
     */
    interface RegionSelectListener {
        fun onRegionSelected(code: String)
    }

    /**
     * CurrentLocationItem extends RegionHeaderItem and CurrentLocationRegionItem extends
     * RegionItem, so they share the header and row view types, while the subclasses let
     * getSectionTitle and getItems treat the current-location section separately.
     */
    internal sealed class RegionListItem {
        open class RegionHeaderItem(val title: String) : RegionListItem()
        class CurrentLocationItem(title: String) : RegionHeaderItem(title)

        open class RegionItem(val region: Region) : RegionListItem()
        class CurrentLocationRegionItem(region: Region) : RegionItem(region)
    }

    /**
     * Implements SectionProvider, and its getSectionTitle also drives the sticky header in
     * onViewCreated.
     */
    internal inner class RegionAdapter(currentRegion: String?, private val selectedRegion: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionProvider {
        /**
         * Region codes from remote configuration are kept only if PhoneNumberUtil supports them,
         * and a missing or empty collection gives no regions. Each name is the country's display
         * name in the app locale, e.g. code FI gets dial code 358, and the list is sorted with the
         * locale collator.
         */
        private val regions by lazy {
            val collection = SupercellId.remoteConfiguration.getCollection(JsonKey.SMS_REGIONS)
            val codes =
                if (collection == null || collection.isEmpty()) {
                    listOf<String>()
                } else {
                    PhoneNumberUtil.getInstance().supportedRegions.intersect(collection).toList()
                }

            codes.map { code ->
                Region(
                    name = Locale("", code).getDisplayCountry(SupercellId.sharedServices.localization.locale),
                    code = code,
                    dialCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code)
                )
            }.sortedWith(RegionComparator(SupercellId.sharedServices.localization.collator))
        }

        /**
         * Renamed on the JVM because the property's generated getter would clash with the
         * getItems() function below.
         */
        @get:JvmName("itemSections")
        private val items by lazy {
            // The current-location section exists only when currentRegion matches a listed region;
            // otherwise it is an empty list. A missing localized title becomes an empty string.
            val currentRegionItems = currentRegion?.let { currentRegion ->
                val currentRegionData = regions.firstOrNull { region ->
                    region.code == currentRegion
                } ?: return@let null

                listOf(Pair(
                        RegionListItem.CurrentLocationItem(SupercellId.sharedServices.localization.getString("region_selection_current_location") ?: ""),
                        listOf(RegionListItem.CurrentLocationRegionItem(currentRegionData))
                ))
            } ?: listOf()

            // groupBy keeps the order in which titles first appear, so the sections follow the
            // sorted region order.
            val regions = regions
                .groupBy(Region::sectionTitle)
                .map { (title, regions) ->
                    Pair<RegionListItem, List<RegionListItem>>(
                            RegionListItem.RegionHeaderItem(title),
                            regions.map { region -> RegionListItem.RegionItem(region) }
                    )
                }

            // The current-location pair, when present, always comes before the alphabetical
            // sections.
            currentRegionItems + regions
        }

        /**
         * Set by the search field; the caller must then call notifyDataSetChanged because nothing
         * here triggers a refresh.
         */
        var filterQuery: String = ""

        override fun getSectionTitle(position: Int): String? {
            // Out-of-range positions, including the -1 that findFirstVisibleItemPosition returns
            // for an empty list, give null.
            return when (val item = getItems().getOrNull(position)) {
                null -> null
                is RegionListItem.CurrentLocationItem -> null
                is RegionListItem.CurrentLocationRegionItem -> null
                is RegionListItem.RegionHeaderItem -> item.title
                is RegionListItem.RegionItem -> item.region.sectionTitle()
            }
        }

        override fun getItemCount(): Int = getItems().size

        override fun getItemViewType(position: Int): Int {
            // The subclasses fall under their parent types, so there are only two view types: 0
            // for headers and 1 for rows.
            return when (getItem(position)) {
                is RegionListItem.RegionHeaderItem -> 0
                is RegionListItem.RegionItem -> 1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val item = getItem(position) as RegionListItem.RegionHeaderItem
                    (holder as HeaderViewHolder).titleView.text = item.title
                }
                1 -> {
                    val item = getItem(position) as RegionListItem.RegionItem
                    val itemHolder = holder as RegionItemViewHolder
                    // Without a context the name, dial code and flag are not bound; only the check
                    // mark is updated.
                    context?.let {
                        // The region name is shown in black, then three spaces, then the numeric
                        // dial code in gray.
                        itemHolder.nameAndCountryCode.text = SpannableStringBuilder().apply {
                            append(item.region.name, ForegroundColorSpan(ContextCompat.getColor(it, R.color.black)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            append("   ")
                            append("${item.region.dialCode}", ForegroundColorSpan(ContextCompat.getColor(it, R.color.gray60)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        // The flag is produced from the shared flag asset for this region's code
                        // and then framed with a translucent border.
                        assetDrawable(resources, "regionFlags.png").let { drawable ->
                            val drawable = FlagDrawables.tint(region = item.region.code,
                                    source = drawable,
                                    resources = resources)

                            itemHolder.flagView.setImageDrawable(drawable)
                            TextAndViewUtils.addFrame(
                                    itemHolder.flagView,
                                    ContextCompat.getColor(it, R.color.blackTranslucent11),
                                    3.dpToPx(),
                                    2.dpToPx(),
                                    3.dpToPx()
                            )
                        }
                    }

                    // Only the row whose code equals selectedRegion shows the check mark;
                    // INVISIBLE keeps the row layout identical for all rows.
                    itemHolder.selectedIcon.visibility = if (item.region.code == selectedRegion) View.VISIBLE else View.INVISIBLE
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any type other than 0 or 1 throws IllegalArgumentException.
            return when (viewType) {
                0 -> HeaderViewHolder(LayoutInflater.from(parent.context), parent)
                1 -> RegionItemViewHolder(LayoutInflater.from(parent.context), parent)
                else -> throw IllegalArgumentException("Unknown view type $viewType")
            }
        }

        /**
         * Builds a fresh flat list on every call. With no query, each header is followed by its
         * rows. With a query, headers are dropped, the current-location section is skipped, and
         * rows are kept when the name starts with the query, ignoring case; "fi" keeps "Finland"
         * but not "Ireland".
         */
        fun getItems(): List<RegionListItem> {
            val result = mutableListOf<RegionListItem>()

            if (filterQuery.isEmpty()) {
                items.forEach { (header, regions) ->
                    result.addAll(listOf(header) + regions)
                }
            } else {
                items.forEach { (header, regions) ->
                    val filteredRegions = when (header) {
                        is RegionListItem.CurrentLocationItem -> listOf() // do not show current location in search results
                        else -> {
                            regions.filter { item: RegionListItem ->
                                val regionItem = item as RegionListItem.RegionItem
                                return@filter regionItem.region.name.startsWith(filterQuery, true)
                            }
                        }
                    }

                    result.addAll(filteredRegions)
                }
            }

            return result
        }

        fun getItem(position: Int) : RegionListItem {
            // Throws IndexOutOfBoundsException for a position outside the current filtered list.
            return getItems()[position]
        }
    }

    /**
     * Inner class so a click can reach the listener, the adapter and dismissWithAnimation.
     */
    private inner class RegionItemViewHolder(inflater: LayoutInflater, parent: ViewGroup?)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_item, parent, false)) {

        val nameAndCountryCode: TextView = itemView.findViewById(R.id.region_name_and_country_code)
        val selectedIcon: ImageView = itemView.findViewById(R.id.region_selected)
        val flagView: ImageView = itemView.findViewById(R.id.region_flag)

        init {
            itemView.setOnClickListener { _ ->
                SupercellId.sharedServices.analytics.trackButton(AnalyticsEvents.ButtonType.BUTTON_01)

                listener?.let {
                    // The item is looked up at click time by adapter position, so it matches the
                    // current filter; a header or unknown position is ignored, yet the dialog
                    // still closes while a listener exists.
                    val regionItem = getRegionAdapter()?.getItem(adapterPosition) as? RegionListItem.RegionItem
                    regionItem?.let { region ->
                        it.onRegionSelected(region.region.code)
                    }
                    dismissWithAnimation()
                }
            }
            // Sound effects are turned off for the row click.
            itemView.isSoundEffectsEnabled = false
        }
    }

    /**
     * Binds only the title view; the text is set in onBindViewHolder.
     */
    private class HeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup?)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_header, parent, false)) {
        val titleView: TextView = itemView.findViewById(R.id.region_header_title)
    }
}
