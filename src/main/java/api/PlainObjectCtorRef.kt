package api

import app.enummap.RelationshipUpdate
import org.json.JSONObject

/**
 * Builds a RelationshipUpdate from a JSON object through its constructor.
 */
private val PlainObjectCtorRef: (JSONObject) -> RelationshipUpdate = ::RelationshipUpdate
