/*
 * A second reference to handleResponseData: it checks "ok", then returns "data".
 */
package api

private val ExtractDataRef2 = BaseApiClient::handleResponseData
