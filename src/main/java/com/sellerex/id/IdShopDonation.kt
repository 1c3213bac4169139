/*
 * Describes a shop donation and its sender; the sender avatar is the image's url, else its name,
 * possibly null.
 */
package com.sellerex.id

import app.enummap.AvatarImage

data class IdShopDonation(
    val id: String,
    val productId: String,
    val fromScid: String,
    val fromName: String?,
    val fromImage: AvatarImage
) {
    fun getFromAvatarImage() = fromImage.url ?: fromImage.name
}
