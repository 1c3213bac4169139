package api

import app.enummap.DonationResult
import org.json.JSONObject

/**
 * Builds a DonationResult from a JSON object through its constructor.
 */
private val DonationResultCtorRef: (JSONObject) -> DonationResult = ::DonationResult
