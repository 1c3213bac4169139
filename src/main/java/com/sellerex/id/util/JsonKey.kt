/*
 * Pairs each remote configuration setting with its JSON field name, held in key. The string is
 * written out for every constant because it cannot be derived from the constant's name: constants
 * are upper snake case, while fields are camel case.
 */
package com.sellerex.id.util

/** Keys of the remote configuration (see services.RemoteConfiguration). */
enum class JsonKey(val key: String) {
    MAINTENANCE("maintenance"),
    SMS_ENABLED("smsEnabled"),
    SMS_REGIONS("smsRegions"),
    DISABLE_SOCIAL_FEATURE("disableSocialFeature"),
    SHOP_ITEMS_CACHE_LIFETIME("shopItemsCacheLifetime"),
    FRIENDS_CACHE_LIFETIME("friendsCacheLifetime"),
    WEB_SOCKET_ENABLED("webSocketEnabled"),
    SHOW_NOTIFICATION_FACEBOOK_WILL_BE_REMOVED("showNotificationFacebookWillBeRemoved"),
    WEB_SOCKET_NOTIFICATIONS_ENABLED("webSocketNotificationsEnabled"),
    SHOW_NOT_CONNECTED_INGAME_FRIENDS("showNotConnectedIngameFriends"),
    AVATARS("avatars"),
    PROFILE_V1_ENABLED("profileV1Enabled")
}
