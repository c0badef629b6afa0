/*
 * Match list row of type ALL_STANDINGS that carries only its MatchItem.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

class MatchAllStandingsRow(
        override val data: MatchItem
) : MatchRow {
    override val type = MatchRowType.ALL_STANDINGS
}
