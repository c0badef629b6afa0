/*
 * Bundles a nullable highlight with its nullable match and summary into one list row of the
 * caller's view type.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.Highlight
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.matches.models.MatchSummary

class MatchHighlightDataItem(val highlight: Highlight?, val match: MatchItem?, val summary: MatchSummary?, viewType: Int) : FanDataItem("", viewType)
