/*
 * Holds a reference to handleResponseData, which checks "ok" and returns "data".
 */
package api

private val ExtractDataRef = BaseApiClient::handleResponseData
