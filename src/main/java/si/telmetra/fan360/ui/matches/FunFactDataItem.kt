/*
 * Bundles a nullable fun-fact text with its nullable match and summary into one list row whose
 * view type the caller picks.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.matches.models.MatchSummary

class FunFactDataItem(val funFact: String?,
                      val match: MatchItem?,
                      val matchSummary: MatchSummary?,
                      viewType: Int) : FanDataItem("", viewType)
