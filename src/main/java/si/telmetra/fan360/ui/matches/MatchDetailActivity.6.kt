package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import si.telmetra.fan360.R
import si.telmetra.fan360.network.Highlight
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary

class MatchDetailActivity: BaseActivity() {

    enum class MatchScreen {
        OVERVIEW, LINEUP, UPCOMING_STATS, PAST_STATS, TABLE, LIVE_TICKER, HIGHLIGHTS;

        companion object {
            /**
             * Unknown ordinals fall back to OVERVIEW rather than throwing, for example when a
             * stored ordinal no longer matches an entry.
             */
            fun fromOrdinal(ordinal: Int): MatchScreen {
                return entries.firstOrNull { it.ordinal == ordinal } ?: OVERVIEW
            }
        }
    }

    private var content: View? = null
    private var staticHeaderContent: View? = null
    private var contentUpcomingStats: View? = null
    private var contentLiveTicker: View? = null
    private var contentHighlights: View? = null

    private var currentLayoutId: Int = R.layout.view_match_header

    private var screen: MatchScreen = MatchScreen.OVERVIEW
    private var match: MatchItem? = null
    private var summary: MatchSummary? = null
    private var highlights: List<Highlight>? = null

    private fun setupData(match: MatchItem, screen: MatchScreen) {

        // Screens that replace the header have no league or team views, so the lookups below would
        // fail on them.
        if(!hasStaticHeader(screen))
            return

        // content must already be attached by loadDefaultHeader; this method is called only after
        // that.
        val tvLeague: TextView = content!!.findViewById(R.id.tvLeague)
        tvLeague.text = match.tournamentName

        val ivLeague: ImageView = content!!.findViewById(R.id.ivLeague)
        // The transparent placeholder keeps a reused view from showing an old image while the new
        // one loads.
        Glide.with(this).load(match.tournamentImage)
            .apply(RequestOptions.centerCropTransform().placeholder(android.R.color.transparent))
            .into(ivLeague)

        val tvTeamA: TextView = content!!.findViewById(R.id.tvTeamA)
        tvTeamA.text = match.teamA

        val tvTeamB: TextView = content!!.findViewById(R.id.tvTeamB)
        tvTeamB.text = match.teamB

        val ivTeamA: ImageView = content!!.findViewById(R.id.ivTeamA)
        Glide.with(this).load(match.imageTeamA)
            .apply(RequestOptions.centerInsideTransform().placeholder(android.R.color.transparent))
            .into(ivTeamA)

        val ivTeamB: ImageView = content!!.findViewById(R.id.ivTeamB)
        Glide.with(this).load(match.imageTeamB)
            .apply(RequestOptions.centerInsideTransform().placeholder(android.R.color.transparent))
            .into(ivTeamB)
    }

    private fun loadScreen(screen: MatchScreen) {
        // With no summary, or an unhandled status, no screen is loaded, but the requested screen
        // is still recorded below.
        when(summary?.status) {
            MatchStatus.NOT_STARTED -> {
                loadScreenForUpcoming(screen)
            }

            MatchStatus.LIVE,
            MatchStatus.CLOSED -> {
                loadScreenForPast(screen)
            }

            else -> {}
        }
        this.screen = screen
    }

    private fun loadDefaultHeader(screen: MatchScreen) {

        // Every screen not listed here shares the header layout, so switching among them reuses
        // one view.
        val flayoutId = when(screen) {
            MatchScreen.UPCOMING_STATS -> R.layout.fragment_match_upcoming_stats
            MatchScreen.LIVE_TICKER -> R.layout.fragment_match_past_liveticker
            MatchScreen.HIGHLIGHTS -> R.layout.fragment_match_past_highlights
            else -> R.layout.view_match_header
        }

        // The four cached-view branches run only when switching to a different layout and that
        // layout's view was built before; they reattach the cached view instead of inflating, so
        // state set on it earlier is kept. A null cache falls through to inflation.
        val contentView = when {
           // This is for screen which is visible as default and we need to load match details
           currentLayoutId != flayoutId && flayoutId == R.layout.view_match_header && staticHeaderContent != null -> {
               val view = staticHeaderContent!!
               content = view
               findViewById<FrameLayout>(R.id.mainContentLayout).removeAllViews()
               findViewById<FrameLayout>(R.id.mainContentLayout).addView(view)
               view
           }

           // This if for "Match stats: Upcoming" look
           currentLayoutId != flayoutId && flayoutId == R.layout.fragment_match_upcoming_stats && contentUpcomingStats != null -> {
               val view = contentUpcomingStats!!
               content = view
               findViewById<FrameLayout>(R.id.mainContentLayout).removeAllViews()
               findViewById<FrameLayout>(R.id.mainContentLayout).addView(view)
               view
           }

           // This is for Live Ticker
           currentLayoutId != flayoutId && flayoutId == R.layout.fragment_match_past_liveticker && contentLiveTicker != null -> {
               val view = contentLiveTicker!!
               content = view
               findViewById<FrameLayout>(R.id.mainContentLayout).removeAllViews()
               findViewById<FrameLayout>(R.id.mainContentLayout).addView(view)
               view
           }

            // This is for Highlights
           currentLayoutId != flayoutId && flayoutId == R.layout.fragment_match_past_highlights && contentHighlights != null -> {
               val view = contentHighlights!!
               content = view
               findViewById<FrameLayout>(R.id.mainContentLayout).removeAllViews()
               findViewById<FrameLayout>(R.id.mainContentLayout).addView(view)
               view
           }

           // Layout is already shown
            content != null && currentLayoutId == flayoutId -> {
                // Just return current view
                content!!
            }

            // If layout is missing or we need to load new layout
            else -> {
                findViewById<FrameLayout>(R.id.mainContentLayout).removeAllViews()
                val inflater = LayoutInflater.from(this)
                // Inflating with the parent but attachToRoot false applies the container's layout
                // params; the view is added explicitly on the next line.
                val v = inflater.inflate(flayoutId, findViewById(R.id.mainContentLayout), false)
                findViewById<FrameLayout>(R.id.mainContentLayout).addView(v)
                v
            }
        }

        // Recording the layout id here is what lets the next call take the "already shown" branch
        // and skip rebuilding the container.
        currentLayoutId = flayoutId
        content = contentView

        // Caches the view under its layout id so a later switch back can reuse it; layouts other
        // than these four are never cached.
        when(flayoutId) {
            R.layout.fragment_match_past_highlights -> {
                contentHighlights = contentView
            }
            R.layout.fragment_match_past_liveticker -> {
                contentLiveTicker = contentView
            }
            R.layout.fragment_match_upcoming_stats -> {
                contentUpcomingStats = contentView
            }
            R.layout.view_match_header -> {
                staticHeaderContent = contentView
            }
            else -> {}
        }

        // Without a match only the layout switch happens; header data, score and pills are left
        // untouched until match is set.
        val match = this.match ?: return

        setupData(match, screen)

        val summary = this.summary
        val hasStaticHeader = hasStaticHeader(screen)

        // The static header shows a loading spinner until a summary arrives; screens without the
        // static header skip all of this.
        if(summary != null && hasStaticHeader) {
            contentView.findViewById<ProgressBar>(R.id.matchLoading).visibility = ProgressBar.GONE
            contentView.findViewById<FrameLayout>(R.id.matchContentLayout).visibility = FrameLayout.VISIBLE

            when(summary.status) {

                MatchStatus.LIVE,
                MatchStatus.CLOSED -> {
                    contentView.findViewById<TextView>(R.id.tvTime).visibility = TextView.GONE
                    contentView.findViewById<TextView>(R.id.tvDate).visibility = TextView.GONE

                    val tvScore = contentView.findViewById<TextView>(R.id.tvScore)
                    tvScore.visibility = TextView.VISIBLE

                    // Set score
                    if(summary.homeScore != null && summary.awayScore != null)
                        contentView.findViewById<TextView>(R.id.tvScore).text = getString(
                            R.string.score_display, summary.homeScore, summary.awayScore)
                    else {
                        // Without explicit scores, the score is rebuilt from "goal" timeline
                        // entries; any goal whose side is not "home" counts for the away team. For
                        // example, 5 goals with 2 marked "home" display as 2 and 3.
                        val homeTeam: Int = summary.timeline.filter { it.iconType == "goal" }.filter { it.side == "home" }.size
                        val awayTeam: Int = summary.timeline.filter{ it.iconType == "goal" }.size - homeTeam

                        contentView.findViewById<TextView>(R.id.tvScore).text = getString(
                            R.string.score_display, homeTeam, awayTeam)
                    }

                    contentView.findViewById<LinearLayout>(R.id.pillTable).visibility = LinearLayout.GONE
                    contentView.findViewById<LinearLayout>(R.id.pillTicker).visibility = LinearLayout.VISIBLE

                    // The highlights pill appears only when at least one highlight is loaded; a
                    // null or empty list hides it.
                    if(highlights?.isNotEmpty() == true)
                        contentView.findViewById<LinearLayout>(R.id.pillHighlights).visibility = TextView.VISIBLE
                    else
                        contentView.findViewById<LinearLayout>(R.id.pillHighlights).visibility = TextView.GONE

                }

                MatchStatus.NOT_STARTED -> {
                    contentView.findViewById<TextView>(R.id.tvScore).visibility = TextView.GONE
                    contentView.findViewById<TextView>(R.id.tvTime).visibility = TextView.VISIBLE
                    contentView.findViewById<TextView>(R.id.tvDate).visibility = TextView.VISIBLE

                    contentView.findViewById<TextView>(R.id.tvTime).text = match.matchTime
                    contentView.findViewById<TextView>(R.id.tvDate).text = match.matchDateFormatted

                    contentView.findViewById<LinearLayout>(R.id.pillTicker).visibility = LinearLayout.GONE
                    contentView.findViewById<LinearLayout>(R.id.pillHighlights).visibility = LinearLayout.GONE

                    contentView.findViewById<LinearLayout>(R.id.pillTable).visibility = LinearLayout.VISIBLE
                }

                else -> {}
            }

        } else if(hasStaticHeader) {
            contentView.findViewById<FrameLayout>(R.id.matchContentLayout).visibility = FrameLayout.GONE
            contentView.findViewById<ProgressBar>(R.id.matchLoading).visibility = ProgressBar.VISIBLE
        }

        // Now handle pills
        handlePills(screen)
    }

    /**
     * Returns false only for the screens that replace the header entirely: upcoming stats before
     * kickoff, and live ticker or highlights once the match is live or closed. Any other pairing,
     * including a missing summary, keeps the static header.
     */
    private fun hasStaticHeader(screen: MatchScreen): Boolean {
        if(screen == MatchScreen.UPCOMING_STATS && summary?.status == MatchStatus.NOT_STARTED)
            return false

        if(screen == MatchScreen.LIVE_TICKER && summary?.status == MatchStatus.CLOSED)
            return false

        if(screen == MatchScreen.LIVE_TICKER && summary?.status == MatchStatus.LIVE)
            return false

        if(screen == MatchScreen.HIGHLIGHTS && summary?.status == MatchStatus.CLOSED)
            return false

        if(screen == MatchScreen.HIGHLIGHTS && summary?.status == MatchStatus.LIVE)
            return false

        return true
    }
}
