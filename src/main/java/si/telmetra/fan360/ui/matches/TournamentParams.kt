/*
 * Holds the tournament id that TournamentActivity passes to TournamentViewModel.init.
 */
package si.telmetra.fan360.ui.matches

data class TournamentParams(
    val tournamentId: String
)
