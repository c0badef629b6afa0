/*
 * Wraps a MatchItem as a MatchRow whose type is always VERTICAL_LINE.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

class MatchVerticalLineRow(
    override val data: MatchItem
) : MatchRow {
    override val type = MatchRowType.VERTICAL_LINE
}
