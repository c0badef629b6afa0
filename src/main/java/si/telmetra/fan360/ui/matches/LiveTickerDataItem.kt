/*
 * Bundles an optional ticker event with its match and summary into one list row; highlights is a
 * var, so the flag can change after the row is built.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.LiveTickerItem
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.matches.models.MatchSummary

class LiveTickerDataItem(val item: LiveTickerItem?,
                         val match: MatchItem?,
                         val summary: MatchSummary?,
                         var highlights: Boolean,
                         viewType: Int) : FanDataItem("", viewType)
