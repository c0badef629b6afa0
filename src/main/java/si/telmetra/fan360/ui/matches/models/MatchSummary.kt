/*
 * Holds the data for one match's summary as a single value, with many fields nullable so that
 * partly known matches can still be represented.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.LineupSegment
import si.telmetra.fan360.ui.matches.models.overview.TimelineEvent

/**
 * status, percentA, percentB and chosenTeam are var, so they can change after construction;
 * because this is a data class, equals and hashCode read them too.
 */
data class MatchSummary(
    var status: MatchStatus,
    val homeScore: Int?,
    val awayScore: Int?,
    val winnerId: String?,
    val stadiumName: String?,
    val lineupHome: LineupSegment?,
    val lineupAway: LineupSegment?,
    val funFacts: List<String>,
    val homeFormation: String?,
    val awayFormation: String?,
    val homeManager: String?,
    val awayManager: String?,
    val homeMissingPlayers: List<String>,
    val awayMissingPlayers: List<String>,
    val timeline: List<TimelineEvent>,
    val homeProbability: Double?,
    val awayProbability: Double?,
    val drawProbability: Double?,
    var percentA: Int?,
    var percentB: Int?,
    var chosenTeam: String?
)
