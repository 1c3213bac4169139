package com.sellerex.id.util

/** The notifications were closed or disallowed while one waited to be shown. */
class NotificationsNoMoreAllowedError : Exception()
