package api

import org.json.JSONObject

/**
 * A function returning a reply's "item" object; it throws if that key is absent.
 */
private val ItemExtractor = { json: JSONObject -> json.getJSONObject("item") }
