/*
 * Shows a bitmap in the fragment's head profile image, doing nothing when the fragment has no view
 * or that image view is absent.
 */
package app.dialog

import android.graphics.Bitmap
import android.widget.ImageView
import com.sellerex.id.R

/** Puts the profile's uploaded image into the head. */
object ProfileImageCallback : (HeadLoggedInLandscapeFragment, Bitmap) -> Unit {
    override fun invoke(fragment: HeadLoggedInLandscapeFragment, bitmap: Bitmap) {
        fragment.view?.findViewById<ImageView>(R.id.head_profile_image)?.setImageBitmap(bitmap)
    }
}
