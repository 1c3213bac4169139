/*
 * A data class, so two configurations with equal fields compare equal, and copy() can change
 * single fields while the rest stay as they are.
 */
package com.sellerex.id

/**
 * What the game tells the SDK about itself (delegate's getConfig): its name, the game account's
 * id and token, the player's region, and the base URLs of the ID backend's API and assets.
 */
data class IdConfiguration(
    val game: String,
    val apiUrl: String,
    val assetsUrl: String,
    val gameAccountPid: String?,
    val gameAccountPt: String?,
    val playerRegion: String?,
    val gameShowsDonationReceivedNotification: Boolean,
    val socialFeatureEnabled: Boolean
) {
    /**
     * DEFAULT leaves both game-account fields and the region null, turns the donation notification
     * off and keeps social features on.
     */
    companion object {
        /** Used while the game gives no configuration: no backend, so requests fail. */
        @JvmField
        val DEFAULT = IdConfiguration("", "", "", null, null, null, false, true)
    }
}
