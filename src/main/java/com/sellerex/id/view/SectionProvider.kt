package com.sellerex.id.view

/** A list whose rows fall into titled sections. */
interface SectionProvider {
    /** The title of the section that the row at position belongs to, or null for none. */
    fun getSectionTitle(position: Int): String?
}
