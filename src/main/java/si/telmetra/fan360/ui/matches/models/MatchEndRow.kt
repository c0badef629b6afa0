/*
 * Match list row of type CARD_END that carries only its MatchItem.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

class MatchEndRow(
        override val data: MatchItem
) : MatchRow {
    override val type = MatchRowType.CARD_END
}
