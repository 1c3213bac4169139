package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Browser
import android.provider.Settings
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.graphics.BitmapFactory
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.sellerex.id.view.SubPageTabLayout
import androidx.recyclerview.widget.RecyclerView
import app.util2.FragmentUtilsKt
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import kotlinx.coroutines.Deferred
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import logging.LogConfig
import logging.LogTags
import java.io.File
import java.io.Reader
import java.io.StringWriter
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale

@JvmField
var density: Float = 0f

/**
 * FLAG_FULLSCREEN is set exactly when OR-ing it into the flags leaves them unchanged.
 */
val Activity.isFullscreen: Boolean get() =(window.attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN) == window.attributes.flags
val MainActivity.isInviteOrAddFriends: Boolean get() = presentationInfo is PresentationInfo.InviteToPlay || presentationInfo == PresentationInfo.AddFriends

val Resources.isLandscape : Boolean get() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
val Resources.isTablet : Boolean get() = isLandscape && !(getBoolean(R.bool.isSortOfATablet))

val Fragment.mainActivity : MainActivity? get() = activity as? MainActivity

fun hideKeyboard(activity: Activity) {
    val imm: InputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(activity.window.decorView.rootView.windowToken, 0)
}

fun Activity.openUrl(url: String) {
    // Links the SDK consumes close its UI instead of being handed to another app.
    if (SupercellId.consumeLink(url)) {
        SupercellId.dismiss()
        return
    }
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // Tagging the intent with this package lets the browser reuse one window for this app's links.
    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
    // If no app can handle the URI, nothing happens and no error is shown.
    try {
        startActivity(intent)
    } catch (ignore: ActivityNotFoundException) {
        // ignore
    }
}

val <T> List<T>.lastIndex : Int get() = size - 1

val Char.isBlankChar : Boolean
    get() = Character.isWhitespace(this) || Character.isSpaceChar(this)


fun <T> Array<out T>.toReadOnlyList(): List<T> {
    return if (size > 0) asList() else listOf()
}

fun <T : Any> listOfNotNull(vararg elements: T?): List<T> {
    return elements.filterNotNull()
}

fun <T : Any> listOfNotNull(element: T?): List<T> {
    return if (element != null) singletonListOf(element) else emptyList()
}

fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

fun <K, V> singletonMapOf(pair: Pair<K, V>): Map<K, V> = Collections.singletonMap(pair.first, pair.second)

fun <T> newArrayList(vararg elements: T): ArrayList<T> {
    return if (elements.isEmpty()) ArrayList() else ArrayList(elements.asList())
}

fun <T> List<T>.compact(): List<T> {
    return when (size) {
        0 -> listOf()
        1 -> singletonListOf(first())
        else -> this
    }
}

fun writeBytes(file: File, array: ByteArray) {
    file.outputStream().use {
        it.write(array)
    }
}

/**
 * Format treats negative bytes as unsigned, so -1 becomes "ff" and the result is always 32 hex
 * chars.
 */
fun ByteArray.md5Hex(): String = MessageDigest.getInstance("MD5").digest(this).joinToString("") { "%02x".format(it) }

fun Reader.readText(): String {
    val buffer = CharArray(DEFAULT_BUFFER_SIZE)
    val out = StringWriter()
    var charsRead = read(buffer)
    while (charsRead >= 0) {
        out.write(buffer, 0, charsRead)
        charsRead = read(buffer)
    }
    return out.toString()
}

fun Double.roundToInt(): Int {
    if (isNaN()) {
        throw IllegalArgumentException("Cannot round NaN value.")
    }
    return when {
        // Out-of-range values are clamped first, so 3e9 gives Int.MAX_VALUE rather than a wrapped
        // value.
        this > Int.MAX_VALUE -> Int.MAX_VALUE
        this < Int.MIN_VALUE -> Int.MIN_VALUE
        else -> Math.round(this).toInt()
    }
}

fun Float.roundToInt(): Int {
    if (isNaN()) {
        throw IllegalArgumentException("Cannot round NaN value.")
    }
    // Math.round(Float) already returns an Int saturated to the Int range.
    return Math.round(this)
}

fun throwCountOverflow() {
    throw ArithmeticException("Count overflow has happened.")
}

fun throwIndexOverflow() {
    throw ArithmeticException("Index overflow has happened.")
}

fun addSuppressedIfDistinct(error: Throwable, suppressed: Throwable) {
    // Throwable.addSuppressed rejects the throwable itself, so self-suppression is skipped.
    if (error !== suppressed) {
        error.addSuppressed(suppressed)
    }
}

fun checkNonNegative(value: Int): Int {
    if (value < 0) {
        throw IllegalArgumentException()
    }
    return value
}

fun <T> checkNotNull(reference: T?, errorMessage: Any?): T {
    if (reference == null) {
        throw NullPointerException(errorMessage.toString())
    }
    return reference
}

fun checkRadix(radix: Int): Int {
    if (radix < 2 || radix > 36) {
        throw IllegalArgumentException("radix $radix was not in valid range " + IntRange(2, 36))
    }
    return radix
}

fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
    if (first == second) {
        return true
    }
    if (!ignoreCase) {
        return false
    }
    val upperFirst = Character.toUpperCase(first)
    val upperSecond = Character.toUpperCase(second)
    // The lowercase comparison also matches characters whose uppercase forms differ but whose
    // lowercase forms agree.
    return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond)
}

/**
 * Locale fields are empty rather than null when unset, so "en"/"US" gives "en-US" and "fr" alone
 * gives "fr".
 */
val Locale.acceptLanguage: String
    get() = listOfNotNull(language, country).filter { it.length > 0 }.joinToString("-")

fun Context.areSystemAnimationsEnabled(): Boolean {
    val animatorScale: Float
    val transitionScale: Float
    // Before API 17 the same keys live in Settings.System. A missing setting counts as 1.0, so
    // animations count as enabled.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        animatorScale = Settings.Global.getFloat(contentResolver, "animator_duration_scale", 1.0f)
        transitionScale = Settings.Global.getFloat(contentResolver, "transition_animation_scale", 1.0f)
    } else {
        animatorScale = Settings.System.getFloat(contentResolver, "animator_duration_scale", 1.0f)
        transitionScale = Settings.System.getFloat(contentResolver, "transition_animation_scale", 1.0f)
    }
    return animatorScale != 0.0f && transitionScale != 0.0f
}

/**
 * density stays 0 until assigned, so this returns 0 before then; 8dp at density 2.0 gives 16f.
 */
fun dpToPx(dp: Int): Float = dp * density

/**
 * Kotlin's default lazy mode is already synchronized.
 */
fun <T> synchronizedLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

fun clamp(value: Float, min: Float, max: Float): Float {
    return when {
        value < min -> min
        value > max -> max
        else -> value
    }
}

fun clamp(value: Int, min: Int, max: Int): Int {
    return when {
        value < min -> min
        value > max -> max
        else -> value
    }
}

// Hash map capacity that fits the expected size under a 0.75 load factor; negative sizes pass through.
fun mapCapacity(expectedSize: Int): Int {
    if (expectedSize < 0) {
        return expectedSize
    }
    return when {
        expectedSize < 3 -> expectedSize + 1
        // With 12 expected entries, 12 / 0.75 + 1 gives a capacity of 17.
        expectedSize < 1073741824 -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}


fun String.takePrefix(length: Int): String {
    if (length <= 0) {
        val logger = LogConfig.logger
        if (logger != null) {
            logger.v("index out of range for prefix", this)
        } else {
            LogTags.defaultTag.value as String
        }
        return ""
    }

    return take(length)
}

/** The window that hosts this fragment, if it is the SDK's. */
@JvmName("mainActivityOf")
fun Fragment.getMainActivity(): MainActivity? = mainActivity

@JvmName("mainActivityOfFragment")
fun getMainActivity(fragment: Fragment): MainActivity? = fragment.mainActivity

@JvmName("intDpToPx")
fun Int.dpToPx(): Float = dpToPx(this)

fun <T : Any> listOfNullable(element: T?): List<T> = listOfNotNull(element)

/** Runs the action once the view is laid out (at once if it already is). */
fun View.doWhenReady(action: () -> Unit) {
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        action()
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                action()
            }
        })
    }
}

/** How far the list is scrolled, counted up to distance (the first row's offset while it shows). */
fun RecyclerView.verticalOffset(distance: Int): Int =
    if (computeVerticalScrollOffset() < distance) computeVerticalScrollOffset() else distance

fun View.marginLayoutParams(): ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams

/** The view's bounds on the screen. */
fun View.rectOnScreen(): android.graphics.Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return android.graphics.Rect(location[0], location[1], location[0] + width, location[1] + height)
}

fun Class<out BaseFragment>.getSharedElements(): Set<Int> = FragmentUtilsKt.sharedElements(this)

fun <T : Fragment> T.addParcelableArgument(key: String, value: Parcelable?): T = FragmentUtilsKt.addParcelableArgument(this, key, value)

fun <T : Fragment> T.addStringArgument(key: String, value: String?): T = FragmentUtilsKt.addStringArgument(this, key, value)

fun BaseFragment.getBackStackEntry(): BackStack.Entry? = FragmentUtilsKt.backStackEntry(this)

fun Fragment.startSharedEnterTransition(type: BaseFragment.AnimationType, push: Boolean, coordinator: BaseFragment.TransitionCoordinator, keepVisibleIds: Set<Int>): Deferred<Boolean>? =
    FragmentUtilsKt.startTransition(this, type, push, coordinator, keepVisibleIds)

fun Fragment.startTransitionAsync(type: BaseFragment.AnimationType, push: Boolean, coordinator: BaseFragment.TransitionCoordinator): Deferred<Boolean>? =
    FragmentUtilsKt.startTransition(this, type, push, coordinator, emptySet())

fun Fragment.startSharedTransition(exit: BaseFragment.ExitAnimation, push: Boolean, coordinator: BaseFragment.TransitionCoordinator, keepVisibleIds: Set<Int>): Deferred<Boolean>? =
    FragmentUtilsKt.startSharedTransition(this, exit, push, coordinator, keepVisibleIds)

fun Fragment.startExitTransition(exit: BaseFragment.ExitAnimation, push: Boolean, coordinator: BaseFragment.TransitionCoordinator): Deferred<Boolean>? =
    FragmentUtilsKt.startSharedTransition(this, exit, push, coordinator, emptySet())

/** The SDK's text for a localization key; the key itself while no text has it. */
fun localizedText(key: String, args: Map<String, String> = emptyMap()): String {
    var text = SupercellId.getSharedServices().localization.getString(key) ?: key
    for ((name, value) in args) {
        text = text.replace("{$name}", value)
    }
    return text
}

/** Shows the text of a localization key, its {name} placeholders filled from args. */
fun TextView.setTextKey(key: String?, args: Map<String, String> = emptyMap()) {
    text = key?.let { localizedText(it, args) } ?: ""
}

/** One of the SDK's fonts (R.font), where the device can load it. */
fun TextView.setFont(fontRes: Int) {
    try {
        ResourcesCompat.getFont(context, fontRes)?.let { typeface = it }
    } catch (e: Resources.NotFoundException) {
        // keeps the default typeface
    }
}

/** A view's layout direction, from a View.LAYOUT_DIRECTION_* value. */
fun View.setLayoutDirectionOf(direction: Int) {
    ViewCompat.setLayoutDirection(this, direction)
}

/** Rounds to the nearest pixel. */
@JvmName("roundFloat")
fun roundFloatToInt(value: Float): Int = value.roundToInt()

fun Float.roundFloatToInt(): Int = roundToInt()

@JvmName("isTabletLayout")
fun isTablet(resources: Resources): Boolean = resources.isTablet

val View.marginParamsOf: ViewGroup.MarginLayoutParams? get() = marginLayoutParams()

/** Puts this status dot on the bottom end corner of the image. */
fun View.alignStatus(image: View) {
    x = image.x + image.width - width
    y = image.y + image.height - height
}

/** A view's layout direction (View.LAYOUT_DIRECTION_*). */
object LayoutDirections {
    fun of(view: View): Int = ViewCompat.getLayoutDirection(view)
}

/** Keeps a status dot on its image's corner. */
object LayoutSync {
    fun mirror(view: View?, image: View) {
        view?.alignStatus(image)
    }
}

/** The SDK's buttons: they shrink a little while pressed. */
object ButtonStyler {
    fun whenReady(view: View, action: () -> Unit) = view.doWhenReady(action)

    fun getMarginParams(view: View): ViewGroup.MarginLayoutParams? = view.marginLayoutParams()

    fun setStartInset(view: View, inset: Int) {
        view.marginLayoutParams()?.let { it.marginStart = inset; view.layoutParams = it }
    }

    fun setEndInset(view: View, inset: Int) {
        view.marginLayoutParams()?.let { it.marginEnd = inset; view.layoutParams = it }
    }

    fun getEndInset(view: View): Int = view.marginLayoutParams()?.marginEnd ?: 0

    /** cid is the button's colour scheme and analyticsId its AnalyticsEvents.ButtonType; all press alike. */
    fun style(view: View, cid: Int, analyticsId: Int) {
        view.setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> { v.scaleX = 0.95f; v.scaleY = 0.95f }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { v.scaleX = 1f; v.scaleY = 1f }
            }
            false
        }
    }

    fun applyStyle(view: View, cid: Int, analyticsId: Int) = style(view, cid, analyticsId)

    /** Runs the action once the view is laid out. */
    fun afterLayout(view: View, action: () -> Unit) = view.doWhenReady(action)
}

/** An image of the SDK's assets (downloaded into the assets folder), by file name; nothing while it is missing. */
fun ImageView.setAssetImage(name: String) {
    assetDrawable(resources, name)?.let { setImageDrawable(it) }
}

fun Path.moveToPoint(x: Float, y: Float) = moveTo(x, y)

fun Path.lineToPoint(x: Int, y: Int) = lineTo(x.toFloat(), y.toFloat())

fun Path.closePath() = close()

/** An image of the SDK's assets as a drawable, or null while it is missing. */
fun assetDrawable(resources: Resources, name: String): Drawable? {
    val file = SupercellId.applicationContext?.let { File(File(it.cacheDir, "data"), name) } ?: return null
    val bytes = file.takeIf { it.isFile }?.readBytes() ?: return null
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { BitmapDrawable(resources, it) }
}

/** The flags of the regions. */
object FlagDrawables {
    /**
     * The region's flag from the flag sheet (source); without the sheet, a plain mark in a colour
     * of the region's own, so that regions still tell apart.
     */
    fun tint(region: String, source: Drawable?, resources: Resources): Drawable =
        source?.constantState?.newDrawable(resources)?.mutate() ?: GradientDrawable().apply {
            setColor(Color.HSVToColor(floatArrayOf((region.hashCode() and 0xffff) % 360f, 0.6f, 0.9f)))
            setSize(dpToPx(24).toInt(), dpToPx(16).toInt())
        }
}

/** A link in a text: the action runs when it is tapped. */
class LinkSpan(private val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = action()
}

/** The text of a localization key, all of it under the span (e.g. a LinkSpan). */
fun TextView.setTextKeyWithSpan(key: String, span: Any, flags: Int) {
    text = SpannableString(localizedText(key)).apply { setSpan(span, 0, length, flags) }
}

/** setTextKey for callers that pass the view first; the third argument (a fallback text) when no text has the key. */
fun setLocalizedText(view: TextView, key: String, fallback: String?) {
    view.text = SupercellId.getSharedServices().localization.getString(key) ?: fallback ?: key
}

/** setLocalizedText with {name} placeholders filled. */
fun setLocalizedTextWithParams(view: TextView, key: String, params: Array<Pair<String, String>>, fallback: String?) {
    view.setTextKey(key, params.toMap())
}

/** A scid as people read it: groups of four characters. */
fun formatScid(scid: String): String = scid.chunked(4).joinToString(" ")

/** The name shown for a player without a nickname. */
fun fallbackName(scid: String): String = formatScid(scid)

val View.marginLayoutParams: ViewGroup.MarginLayoutParams? get() = layoutParams as? ViewGroup.MarginLayoutParams

val View.heightOf: Int get() = layoutParams?.height ?: 0

fun View.setHeight(height: Int) {
    layoutParams = layoutParams?.also { it.height = height }
}

fun getStartPadding(view: View): Int = view.paddingStart

fun setStartPadding(view: View, padding: Int) = view.setPaddingRelative(padding, view.paddingTop, view.paddingEnd, view.paddingBottom)

/** Margins in pixels, start and end as the layout direction reads them. */
fun View.setMargins(top: Int, bottom: Int, start: Int, end: Int) {
    marginLayoutParams?.let {
        it.topMargin = top
        it.bottomMargin = bottom
        it.marginStart = start
        it.marginEnd = end
        layoutParams = it
    }
}


/** doWhenReady for callers that pass the view first. */
fun whenLaidOut(view: View, action: () -> Unit) = view.doWhenReady(action)

/** A page's title on its tab strip. */
fun setTitleKey(tabs: SubPageTabLayout?, key: String) {
    tabs?.removeAllViews()
    tabs?.addView(TextView(tabs.context).apply { setTextKey(key) })
}
