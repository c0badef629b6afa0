/*
 * Wraps an optional timeline event and an optional prediction as a list item carrying the given
 * viewType.
 */
package si.telmetra.fan360.ui.matches

import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.matches.models.overview.PredictionData
import si.telmetra.fan360.ui.matches.models.overview.TimelineEvent

class MatchPastOverviewDataItem(val data: TimelineEvent?, val prediction: PredictionData?, viewType: Int): FanDataItem("", viewType)
