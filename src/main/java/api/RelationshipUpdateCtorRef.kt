package api

import app.enummap.RelationshipUpdate
import org.json.JSONObject

/**
 * Builds a RelationshipUpdate from a JSON object through its constructor.
 */
private val RelationshipUpdateCtorRef: (JSONObject) -> RelationshipUpdate = ::RelationshipUpdate
