/*
 * Holds handlers that put a loaded bitmap onto a screen's view.
 */
package images

import android.graphics.Bitmap
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.ui.invitefriends.InviteFriendsFragment

/** What an image that was loaded for a screen goes to. */
object ImageCallbacks {
    /** The account's QR code on the invite-friends screen. */
    object Default : (InviteFriendsFragment, Bitmap) -> Unit {
        /**
         * When the QR view is not found, the safe cast leaves null and the bitmap is simply not
         * set.
         */
        override fun invoke(fragment: InviteFriendsFragment, bitmap: Bitmap) {
            (fragment.findCachedViewById(R.id.qr_code_view) as ImageView?)?.setImageBitmap(bitmap)
        }
    }
}
