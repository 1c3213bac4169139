/*
 * Another handleResponseData reference, which throws on a false "ok" and returns "data".
 */
package api

private val ExtractDataRef3 = BaseApiClient::handleResponseData
