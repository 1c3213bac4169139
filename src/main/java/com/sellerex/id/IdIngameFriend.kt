package com.sellerex.id

data class IdIngameFriend(
    val appAccount: String,
    val supercellId: String?,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean
) {

    /**
     * appAccount and isFacebookFriend are kept; only the four nullable strings turn from empty to null.
     */
    fun copyWithEmptyStringsAsNulls() = copy(
        supercellId = supercellId?.ifEmpty { null },
        username = username?.ifEmpty { null },
        realname = realname?.ifEmpty { null },
        imageUrl = imageUrl?.ifEmpty { null }
    )
}
