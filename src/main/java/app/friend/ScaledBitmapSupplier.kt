/*
 * Makes a square copy of the bitmap whose side is the highest power of two within its width, so
 * 300 wide gives 256.
 */
package app.friend

import android.graphics.Bitmap

class ScaledBitmapSupplier(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke(): Bitmap {
        val size = Integer.highestOneBit(bitmap.width)
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }
}
