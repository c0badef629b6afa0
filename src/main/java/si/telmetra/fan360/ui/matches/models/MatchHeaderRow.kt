/*
 * Match list row of type CARD_HEADER holding a text and an icon string beside its MatchItem.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

class MatchHeaderRow(
        val content: String,
        val icon: String,
        override val data: MatchItem,
        ) : MatchRow{
    override val type = MatchRowType.CARD_HEADER
}
