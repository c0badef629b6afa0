/*
 * Holds what a match prediction needs: each team's name, optional image and follow flag, the home
 * and away percentages, the optional chosen team and whether the match is followed.
 */
package si.telmetra.fan360.ui.matches.models.overview

data class PredictionData(
    val teamA: String,
    val teamB: String,
    val imageA: String?,
    val imageB: String?,
    val percentHome: Int,
    val percentAway: Int,
    val followsA: Boolean,
    val followsB: Boolean,
    val chosenTeam: String?,
    val followsMatch: Boolean,
)
