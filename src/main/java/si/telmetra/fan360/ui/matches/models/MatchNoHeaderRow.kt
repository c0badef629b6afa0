/*
 * Match list row of type NO_HEADER with ad and login flags; tabSelection defaults to -1 when not
 * passed.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

class MatchNoHeaderRow(
        val displayAd: Boolean,
        var isLoggedIn: Boolean,
        var tabSelection: Int = -1,
        override val data: MatchItem): MatchRow{

    override val type = MatchRowType.NO_HEADER
}
