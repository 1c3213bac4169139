/*
 * Pairs each relationship status subclass with an enum constant, so code can refer to a status
 * kind by its Class object.
 */
package com.sellerex.id.model

internal enum class IdRelationshipStatusType(val klass: Class<out IdRelationshipStatus>) {
    STRANGER(IdRelationshipStatus.Strangers::class.java),
    REQUEST_SENT(IdRelationshipStatus.Acquaintance.RequestSent::class.java),
    REQUEST_RECEIVED(IdRelationshipStatus.Acquaintance.RequestReceived::class.java),
    FRIEND(IdRelationshipStatus.Acquaintance.Friends::class.java),
}
