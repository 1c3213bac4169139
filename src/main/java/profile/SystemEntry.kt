package profile

import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.model.IdSystem

/** One game of a profile: the game and, when the account is connected to it, that connection. */
data class SystemEntry(val name: String, val system: IdSystem, val connected: IdConnectedSystem?)
