/*
 * Parses the account's marketing settings from JSON into one flag and a list of consents per
 * scope.
 */
package app.enummap

import org.json.JSONObject

/**
 * The account's marketing settings: the general opt-in and the consent per marketing scope,
 * as {"acceptMarketing": bool, "scopes": [{"id", "consent"}]}.
 */
data class IdSubscriptions(val acceptMarketing: Boolean, val scopes: List<Scope>) {
    data class Scope(val id: String, val consent: Boolean) {
        companion object {
            fun parse(json: JSONObject) = Scope(json.getString("id"), json.optBoolean("consent"))
        }
    }

    companion object {
        fun parse(json: JSONObject): IdSubscriptions {
            val scopes = json.optJSONArray("scopes")
            // With no scopes array the range is empty, so the !! is reached only when the array
            // exists. A scope without an id throws, and one without consent reads as false.
            return IdSubscriptions(json.optBoolean("acceptMarketing"),
                (0 until (scopes?.length() ?: 0)).map { Scope.parse(scopes!!.getJSONObject(it)) })
        }
    }
}
