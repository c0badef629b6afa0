/*
 * Match list row of type CARD_ITEM with both teams' names, optional icons, a time string, a follow
 * flag per team, and scores that may be null.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

class MatchRecordRow(
        val team_a: String,
        val team_b: String,
        val icon_a: String?,
        val icon_b: String?,
        val time: String,
        val followsA: Boolean,
        val followsB: Boolean,
        val homeScore: Int?,
        val awayScore: Int?,
        override val data: MatchItem
) : MatchRow {
    override val type = MatchRowType.CARD_ITEM
}
