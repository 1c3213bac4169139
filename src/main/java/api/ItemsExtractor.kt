package api

import org.json.JSONObject

/**
 * A function returning a reply's "items" array; it throws if that key is absent.
 */
private val ItemsExtractor = { json: JSONObject -> json.getJSONArray("items") }
