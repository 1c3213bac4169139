/*
 * Declares an exception carrying a message and a numeric status code.
 */
package com.sellerex.id.api

internal class ApiServerException(message: String, val statusCode: Int): Exception(message)
