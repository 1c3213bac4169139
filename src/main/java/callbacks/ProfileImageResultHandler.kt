/*
 * Shows an uploaded profile bitmap in the add-friends fragment's cached profile_image view; when
 * that view is not cached, the safe call skips it.
 */
package callbacks

import android.graphics.Bitmap
import android.widget.ImageView
import com.sellerex.id.R
import com.sellerex.id.ui.ingame.addfriends.IngameAddFriendsFragment

/** Puts the profile's uploaded image into the in-game add-friends page. */
object ProfileImageResultHandler : (IngameAddFriendsFragment, Bitmap) -> Unit {
    override fun invoke(fragment: IngameAddFriendsFragment, bitmap: Bitmap) {
        (fragment.findCachedView(R.id.profile_image) as ImageView?)?.setImageBitmap(bitmap)
    }
}
