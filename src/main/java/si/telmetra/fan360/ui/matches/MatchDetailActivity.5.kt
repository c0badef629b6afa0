package si.telmetra.fan360.ui.matches

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import si.telmetra.fan360.R
import si.telmetra.fan360.network.Lineup
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.LineupType
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary
import si.telmetra.fan360.ui.matches.models.liveticker.MatchLiveTickerRowType

class MatchDetailActivity : BaseActivity() {
    private var content: View? = null

    private lateinit var viewModel: MatchDetailViewModel
    private val liveTickerAdapter = MatchLiveTickerAdapter()

    private var match: MatchItem? = null
    private var summary: MatchSummary? = null
    private val lineupAdapter = LineupAdapter()
    private var lineupEmpty: Boolean? = null

    private var screen: MatchScreen = MatchScreen.OVERVIEW
    private var lineupType: LineupType = LineupType.LEFT

    private fun loadLiveTicker(summary: MatchSummary) {
        // This registers a new observer on each call, so calling it again for the same lifecycle
        // adds another observer that also rebuilds the list.
        viewModel.liveTicker.observe(this, Observer { events ->
            try {
                val dataItems = events.map { item ->
                    LiveTickerDataItem(
                        item,
                        null,
                        null,
                        false,
                        MatchLiveTickerRowType.ITEM.ordinal
                    )
                }.toMutableList()
                // The header row always goes first
                val headerItem = LiveTickerDataItem(
                    null,
                    this.match,
                    summary,
                    false,
                    MatchLiveTickerRowType.HEADER.ordinal
                )
                // The header row is added after the events are mapped, so it always sits at index
                // 0 and every event row moves down by one.
                dataItems.add(0, headerItem)
                // The adapter's items are replaced as a whole on each update, so a full data-set
                // change is signalled and not per-item changes.
                liveTickerAdapter.setItems(dataItems)
                liveTickerAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                // A failed rebuild is only printed, and the adapter keeps whatever items it had
                // before.
                e.printStackTrace()
            }
        })
    }

    private fun loadLineup(summary: MatchSummary) {
        // True only when both teams have no starters and no substitutes. A missing lineup counts
        // as zero players, so a summary without any lineups is also treated as empty.
        lineupEmpty = ((summary.lineupHome?.startingLineup?.size ?: 0)
                + (summary.lineupHome?.substitutes?.size ?: 0)
                + (summary.lineupAway?.startingLineup?.size ?: 0)
                + (summary.lineupAway?.substitutes?.size ?: 0)) == 0

        try {
            // Only the side chosen by lineupType is built. The other side is built only when this
            // runs again after lineupType changes.
            when (lineupType) {
                LineupType.LEFT -> {
                    val items = mutableListOf<LineupDataItem>()
                    // The row order is starters, then the manager, then substitutes, then missing
                    // players.
                    items.addAll(summary.lineupHome?.startingLineup?.map {
                        LineupDataItem(it, LineupType.LEFT.ordinal)
                    }?.toMutableList() ?: mutableListOf())

                    if (summary.homeManager != null) {
                        // The manager row uses -1 as its id and the manager label as its header,
                        // so it is marked off from the player rows.
                        val manager = Lineup(
                            -1,
                            summary.homeManager,
                            "",
                            "",
                            null,
                            null,
                            getString(R.string.manager),
                            LineupType.LEFT.ordinal
                        )
                        items.add(LineupDataItem(manager, LineupType.LEFT.ordinal))
                    }

                    val subs = summary.lineupHome?.substitutes?.map {
                        LineupDataItem(it, LineupType.LEFT.ordinal)
                    }?.toMutableList() ?: mutableListOf()
                    if (subs.isNotEmpty()) {
                        // Only the first substitute gets the section header, so the heading
                        // appears once above the group. If there are no substitutes, the section
                        // and its header are skipped.
                        subs.first().lineup.headerName = getString(R.string.substitutes)
                        items.addAll(subs)
                    }

                    val missing = summary.homeMissingPlayers.map {
                        // Missing players are only names here, so each row is built with an id of
                        // -1 and empty text fields.
                        val missingPlayer = Lineup(
                            -1,
                            it,
                            "",
                            "",
                            null,
                            null,
                            null,
                            LineupType.LEFT.ordinal
                        )
                        LineupDataItem(missingPlayer, LineupType.LEFT.ordinal)
                    }.toMutableList()
                    if (missing.isNotEmpty()) {
                        // The header goes on the first missing-player row only. An empty missing
                        // list adds no section.
                        missing.first().lineup.headerName = getString(R.string.missing_players)
                        items.addAll(missing)
                    }

                    lineupAdapter.setItems(items)
                }
                LineupType.RIGHT -> {
                    val items = mutableListOf<LineupDataItem>()
                    items.addAll(summary.lineupAway?.startingLineup?.map {
                        LineupDataItem(it, LineupType.RIGHT.ordinal)
                    }?.toMutableList() ?: mutableListOf())

                    if (summary.awayManager != null) {
                        val manager = Lineup(
                            -1,
                            summary.awayManager,
                            "",
                            "",
                            null,
                            null,
                            getString(R.string.manager),
                            LineupType.RIGHT.ordinal
                        )
                        items.add(LineupDataItem(manager, LineupType.RIGHT.ordinal))
                    }

                    val subs = summary.lineupAway?.substitutes?.map {
                        LineupDataItem(it, LineupType.RIGHT.ordinal)
                    }?.toMutableList() ?: mutableListOf()
                    if (subs.isNotEmpty()) {
                        subs.first().lineup.headerName = getString(R.string.substitutes)
                        items.addAll(subs)
                    }

                    val missing = summary.awayMissingPlayers.map {
                        val missingPlayer = Lineup(
                            -1,
                            it,
                            "",
                            "",
                            null,
                            null,
                            null,
                            LineupType.RIGHT.ordinal
                        )
                        LineupDataItem(missingPlayer, LineupType.RIGHT.ordinal)
                    }.toMutableList()
                    if (missing.isNotEmpty()) {
                        missing.first().lineup.headerName = getString(R.string.missing_players)
                        items.addAll(missing)
                    }

                    lineupAdapter.setItems(items)
                }
            }

            // This runs after either branch has replaced the adapter's items, and it is skipped if
            // building the list throws.
            lineupAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupSummary(summary: MatchSummary) {
        // The summary is stored before any views are touched, so later screen loads can read it
        // even when match is still null.
        this.summary = summary

        content?.findViewById<HorizontalScrollView>(R.id.hsPills)?.visibility = View.VISIBLE

        // This copies the property into a local value, which allows a smart cast to non-null
        // inside the branch. Without a match, no view here is changed, but the pills are still
        // shown and the screen still loads.
        val match = match
        if (match != null) {
            when (summary.status) {
                MatchStatus.CLOSED, MatchStatus.LIVE -> {
                    content?.findViewById<TextView>(R.id.tvTime)?.visibility = View.GONE
                    content?.findViewById<TextView>(R.id.tvDate)?.visibility = View.GONE
                    content?.findViewById<TextView>(R.id.tvScore)?.visibility = View.VISIBLE

                    // The score is taken from the summary only when both sides have a value. If
                    // either is null, it is worked out from the timeline.
                    if (summary.homeScore != null && summary.awayScore != null) {
                        content?.findViewById<TextView>(R.id.tvScore)?.text =
                            getString(R.string.score_display, summary.homeScore, summary.awayScore)
                    } else {
                        // No score given, so count the goal events per side
                        val goalEvents = summary.timeline.filter { it.iconType == "goal" }
                        val homeScore = goalEvents.filter { it.side == "home" }.count()
                        // Every goal event that is not "home" counts for the away side, so an
                        // unknown or missing side still adds to the away score. Example: five goal
                        // events with three marked "home" give 3 and 2.
                        val awayScore = goalEvents.size - homeScore
                        content?.findViewById<TextView>(R.id.tvScore)?.text =
                            getString(R.string.score_display, homeScore, awayScore)
                    }

                    // The table pill is hidden once the match is live or closed, and the ticker
                    // and highlights pills take its place.
                    content?.findViewById<LinearLayout>(R.id.pillTable)?.visibility = View.GONE
                    content?.findViewById<LinearLayout>(R.id.pillTicker)?.visibility = View.VISIBLE
                    content?.findViewById<LinearLayout>(R.id.pillHighlights)?.visibility = View.VISIBLE
                }

                MatchStatus.NOT_STARTED -> {
                    content?.findViewById<TextView>(R.id.tvScore)?.visibility = View.GONE
                    content?.findViewById<TextView>(R.id.tvTime)?.visibility = View.VISIBLE
                    content?.findViewById<TextView>(R.id.tvDate)?.visibility = View.VISIBLE

                    content?.findViewById<TextView>(R.id.tvTime)?.text = match.matchTime
                    content?.findViewById<TextView>(R.id.tvDate)?.text = match.matchDateFormatted

                    // Before kickoff there is no ticker or highlights, so only the table pill is
                    // offered.
                    content?.findViewById<LinearLayout>(R.id.pillTicker)?.visibility = View.GONE
                    content?.findViewById<LinearLayout>(R.id.pillHighlights)?.visibility = View.GONE
                    content?.findViewById<LinearLayout>(R.id.pillTable)?.visibility = View.VISIBLE
                }

                else -> {
                    // Do nothing
                }
            }
        }

        // The current screen is always reloaded, whatever the status, so it picks up the new
        // summary.
        loadScreen(screen)
    }
}
