/*
 * Wraps one MatchStatsItem as the row item that MatchStatsAdapter binds.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.MatchStatsItem
import si.telmetra.fan360.ui.common.FanDataItem

class MatchStatsDataItem(val data: MatchStatsItem): FanDataItem()
