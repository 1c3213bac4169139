package api

import org.json.JSONObject

/**
 * A function returning a reply's "profiles" array; it throws if that key is absent.
 */
private val ProfilesExtractor = { json: JSONObject -> json.getJSONArray("profiles") }
