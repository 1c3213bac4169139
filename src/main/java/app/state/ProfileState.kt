/*
 * Holds one profile reference that never changes; profile() returns the property unchanged.
 */
package app.state

import com.sellerex.id.model.IdProfile

/** The current account's profile as last loaded (null until then). */
class ProfileState(val profile: IdProfile?) {
    fun profile(): IdProfile? = profile
}
