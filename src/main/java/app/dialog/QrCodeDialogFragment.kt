/*
 * Dialog that shows a QR code image with a title taken from its arguments. The QR bitmap reaches
 * QrBitmapSetter once its source resolves. On creation the container springs from 0.8 to full
 * scale. Dismissal shrinks it to 0.7 over the same duration that getDuration reports. Views are
 * looked up through an id cache that is cleared when the view is destroyed.
 */
package app.dialog

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import app.notification.ImageLoader
import app.notification.ImageSourceResolver
import app.util.formatScid
import app.notification.successUiWith
import app.util.dpToPx
import app.util.roundFloatToInt
import com.sellerex.id.R
import com.sellerex.id.view.WidthAdjustingMultilineTextView
import app.anim.Interpolators

class QrCodeDialogFragment : AnimatedDialogFragment() {
    /**
     * Maps view ids to findViewById results. A null entry is looked up again on the next call,
     * because getOrPut stores nothing in its place.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * getDuration reports this same value, so the shrink animation and the reported duration stay
     * in step.
     */
    private val animationDuration = 70L
    private val dismissOnClick = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_qr_code_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping the root view calls animateDismiss, which plays the shrink-out animation.
        if (dismissOnClick) view.setOnClickListener { animateDismiss() }
        val qrCode: String?
        val scid: String?
        val name: String?
        qrCode = arguments?.getString("qrCodeUrl")
        scid = arguments?.getString("scid")
        name = arguments?.getString("name")
        // Loads an icon into the title view, bounded to 25 by 23 dp.
        findView<WidthAdjustingMultilineTextView>(R.id.qr_code_title)?.let {
            ImageLoader.load(it, "AccountIcon.png",
                    Rect(0, 0, roundFloatToInt(dpToPx(25)), roundFloatToInt(dpToPx(23))))
        }
        // The title falls back from the name to the formatted scid, and then to no text.
        findView<WidthAdjustingMultilineTextView>(R.id.qr_code_title)?.setText(when {
            name != null -> name
            scid != null -> formatScid(scid)
            else -> null
        })
        // The title is black only when a name was given, and grey when it shows the scid or
        // nothing.
        findView<WidthAdjustingMultilineTextView>(R.id.qr_code_title)?.setTextColor(
                ContextCompat.getColor(view.context, if (name != null) R.color.black else R.color.gray40))
        if (qrCode != null) ImageSourceResolver.resolve(qrCode)?.successUiWith(this, QrBitmapSetter)
        val dialogContainer = findView<FrameLayout>(R.id.dialogContainer)!!
        dialogContainer.scaleX = 0.8f
        dialogContainer.scaleY = 0.8f
        // A damping ratio of 0.3 is underdamped, so each scale overshoots 1 and settles with a
        // visible bounce.
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_X, 1f).apply {
            spring.setDampingRatio(0.3f)
            spring.setStiffness(400f)
        }.start()
        SpringAnimation(dialogContainer, DynamicAnimation.SCALE_Y, 1f).apply {
            spring.setDampingRatio(0.3f)
            spring.setStiffness(400f)
        }.start()
    }

    private object QrBitmapSetter : Function2<QrCodeDialogFragment, Bitmap, Unit> {
        override fun invoke(fragment: QrCodeDialogFragment, bitmap: Bitmap) {
            fragment.findView<ImageView>(R.id.qr_code_view)?.setImageBitmap(bitmap)
        }
    }

    /**
     * Shrinks the container to 0.7 over 70 ms with ease-in, alongside whatever the base dismiss
     * does.
     */
    override fun animateDismiss() {
        super.animateDismiss()
        findView<FrameLayout>(R.id.dialogContainer)?.animate()?.run {
            setDuration(animationDuration)
            setInterpolator(Interpolators.easeIn)
            scaleX(0.7f)
            scaleY(0.7f)
            start()
        }
    }

    override fun getDuration(): Long {
        return animationDuration
    }

    override fun onViewDestroyed() {
        viewCache?.clear()
    }

    /**
     * Returns null before the view exists and does not cache that result. T is erased, so as? T
     * does not check the type, and a wrong T fails with ClassCastException where the result is
     * used.
     */
    fun <T : View> findView(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()

        @Suppress("UNCHECKED_CAST")
        return viewCache!!.getOrPut(id) { view?.findViewById(id) } as? T
    }
}
