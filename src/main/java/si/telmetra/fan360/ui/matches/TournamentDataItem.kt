package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.Tournament
import si.telmetra.fan360.ui.common.FanDataItem

/**
 * Wraps a tournament as a list row; header rows pass a null tournament.
 */
class TournamentDataItem(val tournament: Tournament?, viewType: Int) : FanDataItem("", viewType)
