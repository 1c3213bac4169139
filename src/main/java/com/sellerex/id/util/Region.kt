package com.sellerex.id.util

/** A region that phone numbers can be given for: its name in the user's language, ISO code and dial code. */
data class Region(val name: String, val code: String, val dialCode: Int) {
    /** The list section the region is shown under: its name's first letter. */
    fun sectionTitle(): String = name.take(1).uppercase()
}
