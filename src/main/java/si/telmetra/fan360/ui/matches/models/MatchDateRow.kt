/*
 * Match list row of type DATE with ad and login flags; tabSelection defaults to -1.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

class MatchDateRow(var date: String, var displayAd: Boolean, var isLoggedIn: Boolean, var tabSelection: Int = -1, override val data: MatchItem) : MatchRow {
    override val type = MatchRowType.DATE
}
