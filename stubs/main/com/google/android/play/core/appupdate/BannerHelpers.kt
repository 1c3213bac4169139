// Stand-in: two helpers that the banners call in the app-update library's package (b under its obfuscated name);
// no served version of that library has them. Written from the callers.
package com.google.android.play.core.appupdate

import android.text.SpannableStringBuilder
import androidx.constraintlayout.widget.ConstraintLayout

/** Called on each banner's container before it is filled; what the library did there is not readable, so the layout stays as it is. */
fun ConstraintLayout.b() {}

/** Appends text with spans over it, each with its Spanned flags (33: exclusive-exclusive). */
fun SpannableStringBuilder.appendWithSpans(text: CharSequence, vararg spans: Pair<Any, Int>): SpannableStringBuilder {
    val start = length
    append(text)
    for ((span, flags) in spans) setSpan(span, start, length, flags)
    return this
}
