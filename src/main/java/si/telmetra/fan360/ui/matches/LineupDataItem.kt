/*
 * Wraps one non-null lineup entry as a row for LineupAdapter.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.Lineup
import si.telmetra.fan360.ui.common.FanDataItem

class LineupDataItem(val lineup: Lineup, viewType: Int) : FanDataItem("", viewType)
