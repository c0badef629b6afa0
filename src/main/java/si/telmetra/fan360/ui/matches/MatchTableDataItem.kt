/*
 * Carries either a standing row or a header name, plus the view type that the adapter switches on.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.network.Standing
import si.telmetra.fan360.ui.common.FanDataItem

class MatchTableDataItem(
    val tableRow: Standing?,
    val headerName: String?,
    viewType: Int
) : FanDataItem("", viewType)
