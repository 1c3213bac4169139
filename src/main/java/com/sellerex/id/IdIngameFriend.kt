package com.sellerex.id

import com.google.android.play.core.appupdate.t_2

data class IdIngameFriend(
    val appAccount: String,
    val supercellId: String?,
    val username: String?,
    val realname: String?,
    val imageUrl: String?,
    val isFacebookFriend: Boolean
) {

    /**
     * appAccount and isFacebookFriend are kept; only the four nullable strings pass through t_2.a.
     */
    fun copyWithEmptyStringsAsNulls() = copy(
        supercellId = t_2.a(supercellId),
        username = t_2.a(username),
        realname = t_2.a(realname),
        imageUrl = t_2.a(imageUrl)
    )
}
