/*
 * Immutable value pairing a nullable match with its id and a loadMatchBasic flag.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.MatchItem

data class MatchDetailParams(val match: MatchItem?,
                             val matchId: String,
                             val loadMatchBasic: Boolean)
