/*
 * Declares an exception for API failures that carries just its message.
 */
package com.sellerex.id.api

internal class ApiError(override val message: String): Exception(message)
