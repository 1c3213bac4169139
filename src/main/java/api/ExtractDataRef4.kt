/*
 * A fourth handleResponseData reference, which checks "ok" and unwraps "data".
 */
package api

private val ExtractDataRef4 = BaseApiClient::handleResponseData
