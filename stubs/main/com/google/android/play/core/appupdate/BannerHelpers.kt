// Stand-in: a helper that the banners call under an obfuscated name in the app-update library's
// package; no served version of that library has it. Written from the callers.
package com.google.android.play.core.appupdate

import androidx.constraintlayout.widget.ConstraintLayout

/** Called on each banner's container before it is filled; what the library did there is not readable, so the layout stays as it is. */
fun ConstraintLayout.b() {}
