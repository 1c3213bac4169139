/*
 * Fills with the blue colour and sets the corner radii whenever setup is called.
 */
package drawables

import android.content.Context
import android.graphics.drawable.GradientDrawable
import app.util.density
import com.sellerex.id.R

/** The profile head's blue area, with rounded corners at the bottom and/or the top as set up. */
class BlueAreaDrawable(context: Context) : GradientDrawable() {
    init {
        setColor(context.getColor(R.color.id_blue))
    }

    fun setup(roundedBottom: Boolean, roundedTop: Boolean) {
        val top = if (roundedTop) 16 * density else 0f
        val bottom = if (roundedBottom) 16 * density else 0f
        // Radii go in x,y pairs clockwise from top-left, so the first four values are the top
        // corners and the last four the bottom. For example, 16 dp at density 2 gives 32 px.
        cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
    }
}
