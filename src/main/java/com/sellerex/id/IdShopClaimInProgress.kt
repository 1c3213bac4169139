/*
 * Groups one shop claim's id, product id and claim token as plain values.
 */
package com.sellerex.id

data class IdShopClaimInProgress(val id: String, val productId: String, val claimToken: String)
