/*
 * Wraps one non-null match row for a list, with a given view type.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.matches.models.MatchRow

class MatchDataItem(val match: MatchRow, viewType: Int) : FanDataItem("", viewType)
