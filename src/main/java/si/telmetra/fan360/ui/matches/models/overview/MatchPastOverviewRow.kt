/*
 * Contract for one past-match overview row, pairing its row kind with its data item.
 */
package si.telmetra.fan360.ui.matches.models.overview

import si.telmetra.fan360.network.MatchPastOverviewItem

interface MatchPastOverviewRow {
    val type: MatchPastOverviewRowType
    val data: MatchPastOverviewItem
}
