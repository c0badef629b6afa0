package si.telmetra.fan360.ui.matches

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import org.jetbrains.anko.setBackgroundColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.network.Highlight
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary
import si.telmetra.fan360.ui.matches.models.highlights.MatchHighlightsRowType
import si.telmetra.fan360.ui.matches.models.overview.MatchPastOverviewRowType
import si.telmetra.fan360.ui.matches.models.overview.PredictionData
import si.telmetra.fan360.ui.matches.models.stats.MatchStatsRowType

class MatchDetailActivity : BaseActivity() {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before prefs, viewModelFactory and app are used below.
        app.component.inject(this as BaseActivity)

        // FIREBASE ANALYTICS
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)

            // The analytics user id is set only if one has been saved in prefs.
            val userId = prefs.getString("USER_ID", null)
            if (userId != null) {
                firebaseAnalytics?.setUserId(userId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        val matchExtra: MatchItem? = intent.extras?.getParcelable("ui.match.MatchDetailActivity_matchExtra")
        // The extra key holds either a parcelled MatchItem or a bare match id string. The full
        // item is tried first; with only an id, the match data has to be fetched.
        this.matchId = if (matchExtra == null) intent.extras?.getString("ui.match.MatchDetailActivity_matchExtra") else matchExtra.sportRadarMatchId
        val matchId = this.matchId
        match = matchExtra

        val highlightExtra = intent.extras?.getInt("ui.match.MatchDetailActivity_highlightExtra")
        if (highlightExtra != null) {
            highlightId = highlightExtra
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar listens on its own view tree, so it sees scrolls from whichever view is
        // current in scrollView.
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // AKO SE MJENJA VRIJEDNOST SCROLLA, ONDA MORAMO OSVJEZITI PRIKAZ TOPBARA
            var computeVerticalScrollOffset = -1
            if (scrollView is RecyclerView) {
                computeVerticalScrollOffset = (scrollView as RecyclerView).computeVerticalScrollOffset()
            } else if (scrollView != null) {
                computeVerticalScrollOffset = (scrollView as View).scrollY
            }

            when {
                // The colour is set only when the toolbar is still marked transparent, so
                // continued scrolling does not reset it each time.
                toolbarBackgroundTransparent && scrollView != null && computeVerticalScrollOffset >= 1 -> {
                    // AKO TREBA TOOLBAR, A PRIKAZAN JE NIJE
                    toolbarBackgroundTransparent = false
                    toolbar.setBackgroundColorResource(R.color.toolbar_blue)
                }
                // At offset 0 the toolbar goes transparent again on every scroll event, because
                // this branch does not check the flag.
                scrollView != null && computeVerticalScrollOffset < 1 -> {
                    // AKO URADIMO SCROOL NAZAD NIZ
                    toolbarBackgroundTransparent = true
                    toolbar.setBackgroundColorResource(android.R.color.transparent)
                }
            }
        }

        // Lets show loader now
        showLoading(true)

        viewModel = ViewModelProvider(this, viewModelFactory)[MatchDetailViewModel::class.java]
        when {
            // With a full item the screen can be drawn at once; with only an id, the view model is
            // told to load the match, and drawing waits for the match observer.
            matchExtra != null -> {
                viewModel.init(MatchDetailParams(matchExtra, matchExtra.sportRadarMatchId, false))
                initData()
            }
            // When neither extra is present, the view model is never initialised, and the loader
            // stays on until some observer hides it.
            matchId != null -> {
                viewModel.init(MatchDetailParams(null, matchId, true))

                // MOGUCE DA JE OVO DISPLEJ MATCH SA NOTIFIKACIJE
                val isNotification = intent.extras?.getBoolean("ui.match.MatchDetailActivity_isNotificationExtra", false) ?: false
                if (isNotification) {
                    val bundle = Bundle()
                    bundle.putString("notification_opened", "notification_opened")
                    try {
                        firebaseAnalytics?.logEvent("notification_opened", bundle)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    viewModel.logNotificationEvent(matchId)
                }
            }
        }

        viewModel.match.observe(this, Observer { liveTickerMatch ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                val oldMatch = match
                match = liveTickerMatch
                initData()
            }
        })

        viewModel.displayAd.observe(this, Observer { value ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && value != null) {
                displayAd = value
            }
        })

        viewModel.summary.observe(this, Observer { matchSummaryResponse ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // Only a live match starts periodic refreshing.
                if (matchSummaryResponse.status == MatchStatus.LIVE) {
                    startUpdateTimer()
                }

                // Close load and display match content
                content?.findViewById<ProgressBar>(R.id.matchLoading)?.visibility = View.GONE
                content?.findViewById<FrameLayout>(R.id.matchContentLayout)?.visibility = View.VISIBLE

                /*
                 * Setup: FUN FACTS
                 */
                try {
                    val items = matchSummaryResponse.funFacts.map { t ->
                        FunFactDataItem(t, null, null, MatchStatsRowType.ITEM.ordinal)
                    }.toMutableList()

                    // The header goes at index 0 so that it is always above the fun fact rows.
                    items.add(0, FunFactDataItem(null, match, matchSummary = matchSummaryResponse,
                            type = MatchStatsRowType.HEADER.ordinal))
                    upcomingStatsAdapter.setItems(items)
                    upcomingStatsAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                /*
                 * Setup: TIMELINE
                 */
                try {
                    val timelineItems = matchSummaryResponse.timeline.map { t ->
                        MatchPastOverviewDataItem(t, null,
                                if (t.headerEvent != null) MatchPastOverviewRowType.HEADER.ordinal
                                else MatchPastOverviewRowType.ITEM.ordinal)
                    }.toMutableList()

                    // Move prediction in to pastOverivew if not null
                    val matchItem = match
                    // The prediction row needs both percentages and a known match; if any is
                    // missing, the timeline has no prediction row.
                    if (matchSummaryResponse.percentA != null
                            && matchSummaryResponse.percentB != null
                            && matchItem != null) {
                        // The prediction row is put first, above every timeline row.
                        timelineItems.add(0, MatchPastOverviewDataItem(null,
                                PredictionData(matchItem.teamA, matchItem.teamB,
                                        matchItem.imageTeamA, matchItem.imageTeamB,
                                        matchSummaryResponse.percentA,
                                        matchSummaryResponse.percentB,
                                        matchItem.followsTeamA,
                                        matchItem.followsTeamB,
                                        matchItem.chosenTeam,
                                        matchItem.followsMatch),
                                MatchPastOverviewRowType.PREDICTION.ordinal))
                    }
                    pastOverivewAdapter.setItems(timelineItems)
                    pastOverivewAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The lineup, the summary and the live ticker are loaded outside the try blocks,
                // so an exception there is not caught here.
                loadLineup(matchSummaryResponse)
                setupSummary(matchSummaryResponse)

                // LOAD LIVE TICKER
                loadLiveTicker(matchSummaryResponse)
            }
        })

        viewModel.table.observe(this, Observer { tableItems ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                try {
                    tableAdapter.setItems(tableItems)
                    tableAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        viewModel.highlights.observe(this, Observer { matchHighlights ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // A highlights list of a different length from the last one counts as an update;
                // the first delivery always counts, because highlights is still null.
                val goalUpdated = highlights == null || highlights?.size != matchHighlights.size

                this.highlights = matchHighlights

                // Mark Live Ticker items with highlights flag
                if (goalUpdated && matchHighlights.isNotEmpty()) {
                    liveTickerAdapter.items.forEach { it.highlights = true }
                    liveTickerAdapter.notifyDataSetChanged()
                }

                /*
                 * Setup: MATCH HIGHLIGHTS
                 */
                try {
                    val items = matchHighlights.map { t ->
                        MatchHighlightDataItem(t, null, null, MatchHighlightsRowType.ITEM.ordinal)
                    }.toMutableList()

                    // The header is built from the summary held by the activity, which is null
                    // until a summary has been stored there.
                    items.add(0, MatchHighlightDataItem(null, match, matchSummary = summary,
                            type = MatchHighlightsRowType.HEADER.ordinal))
                    // The footer row always comes last, after every highlight item.
                    items.add(MatchHighlightDataItem(null, null, null,
                            type = MatchHighlightsRowType.FOOTER.ordinal))

                    highlightsAdapter.setItems(items)
                    highlightsAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Display or hide section
                val pillHighlights = content?.findViewById<LinearLayout>(R.id.pillHighlights)
                if (pillHighlights != null) {
                    // Visibility only changes for closed or live matches; for any other status, or
                    // with no summary yet, the pill keeps its current state.
                    when (summary?.status) {
                        MatchStatus.CLOSED, MatchStatus.LIVE -> {
                            if (matchHighlights.isNotEmpty()) {
                                pillHighlights.visibility = View.VISIBLE
                            } else {
                                pillHighlights.visibility = View.GONE
                            }
                        }
                        else -> {
                        }
                    }
                }

                // highlightId is cleared on the first match, so the highlights screen opens at
                // most once per id, even if the list is delivered again.
                if (matchHighlights.isNotEmpty() && highlightId != null) {
                    // WE NEED TO FIND HIGHLIGHT ID, ONLY THEN DISPLAY IT
                    for (highlight in matchHighlights) {
                        if (highlightId == highlight.id) {
                            highlightId = null
                            loadScreen(MatchScreen.HIGHLIGHTS)
                            break
                        }
                    }
                }
            }
        })

        viewModel.stats.observe(this, Observer { matchStats ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                /*
                 * Setup: MATCH STATS
                 */
                try {
                    statsAdapter.setItems(matchStats.map { t -> MatchStatsDataItem(t) }.toMutableList())
                    statsAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        viewModel.summaryError.observe(this, Observer {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // Close load and display error message
                val tmpContent = content
                // Any of the summary, stats or table errors hides all match content, not just its
                // own section.
                if (tmpContent != null) {
                    tmpContent.findViewById<ProgressBar>(R.id.matchLoading)?.visibility = View.GONE
                    tmpContent.findViewById<FrameLayout>(R.id.matchContentLayout).visibility = View.GONE
                    tmpContent.findViewById<TextView>(R.id.matchError).visibility = View.VISIBLE
                }
            }
        })

        viewModel.statsError.observe(this, Observer {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // Close load and display error message
                val tmpContent = content
                if (tmpContent != null) {
                    tmpContent.findViewById<ProgressBar>(R.id.matchLoading)?.visibility = View.GONE
                    tmpContent.findViewById<FrameLayout>(R.id.matchContentLayout)?.visibility = View.GONE
                    tmpContent.findViewById<TextView>(R.id.matchError)?.visibility = View.VISIBLE
                }
            }
        })

        viewModel.tableError.observe(this, Observer {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // Close load and display error message
                val tmpContent = content
                if (tmpContent != null) {
                    tmpContent.findViewById<ProgressBar>(R.id.matchLoading)?.visibility = View.GONE
                    tmpContent.findViewById<FrameLayout>(R.id.matchContentLayout)?.visibility = View.GONE
                    tmpContent.findViewById<TextView>(R.id.matchError)?.visibility = View.VISIBLE
                }
            }
        })

        viewModel.predictionError.observe(this, Observer { errorResult ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // With no server message, a general error text is shown.
                val msg = errorResult?.message ?: getString(R.string.error_server_general)
                Toast.makeText(this@MatchDetailActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })

        viewModel.predictionSuccess.observe(this, Observer { savePredictionResponse ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                Toast.makeText(this@MatchDetailActivity, R.string.prediction_success, Toast.LENGTH_SHORT).show()

                val matchItem = match
                val rootView = contentOverview
                // The prediction result is shown only on the overview layout, and only when a
                // match item is known.
                if (rootView != null && matchItem is MatchItem) {
                    rootView.findViewById<LinearLayout>(R.id.llPredictionBefore).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.llPredictionAfter).visibility = View.VISIBLE

                    val teamAPercent = savePredictionResponse.percentHome
                    val teamBPercent = savePredictionResponse.percentAway
                    // The draw share is whatever remains after both teams, e.g. home 45 and away
                    // 30 give a draw of 25.
                    val drawPercent = 100 - teamAPercent - teamBPercent
                    when {
                        // A team is named the winner only when its share is strictly above both
                        // others; any tie for the top share, e.g. 40/40/20, falls through to the
                        // draw text.
                        teamAPercent > teamBPercent && teamAPercent > drawPercent -> {
                            rootView.findViewById<TextView>(R.id.tvTeamWillWin).text =
                                    getString(R.string.team_will_win, matchItem.teamA)
                        }
                        teamBPercent > teamAPercent && teamBPercent > drawPercent -> {
                            rootView.findViewById<TextView>(R.id.tvTeamWillWin).text =
                                    getString(R.string.team_will_win, matchItem.teamB)
                        }
                        else -> {
                            rootView.findViewById<TextView>(R.id.tvTeamWillWin).text =
                                    getString(R.string.draw_will_win)
                        }
                    }

                    // UPDATE PERCENTAGES
                    rootView.findViewById<TextView>(R.id.tvValueA).text = "${teamAPercent}%"
                    rootView.findViewById<TextView>(R.id.tvValueX).text = "${drawPercent}%"
                    rootView.findViewById<TextView>(R.id.tvValueB).text = "${teamBPercent}%"

                    // UPDATE PERCENTAGES IN BAR
                    var vwBar = rootView.findViewById<View>(R.id.vwBarA)
                    var layoutParams = vwBar.layoutParams as LinearLayout.LayoutParams
                    // The three bars share one LinearLayout, so the percentages act as relative
                    // weights; 45, 25 and 30 split the row in that ratio.
                    layoutParams.weight = teamAPercent.toFloat()
                    // Reassigning layoutParams makes the view request a new layout, so the changed
                    // weight takes effect.
                    vwBar.layoutParams = layoutParams
                    vwBar = rootView.findViewById(R.id.vwBarX)
                    layoutParams = vwBar.layoutParams as LinearLayout.LayoutParams
                    layoutParams.weight = drawPercent.toFloat()
                    vwBar.layoutParams = layoutParams
                    vwBar = rootView.findViewById(R.id.vwBarB)
                    layoutParams = vwBar.layoutParams as LinearLayout.LayoutParams
                    layoutParams.weight = teamBPercent.toFloat()
                    vwBar.layoutParams = layoutParams
                }
            }
        })

        viewModel.followSuccess.observe(this, Observer { defaultResponse ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // ako je followSuccess, ukloniti ili dodati follow match tekst (textview)
                val matchItem = match
                val localSummary = summary
                // For a match that has not started, the follow label is on the overview layout;
                // for a live or closed match it is on the timeline layout. Both are updated only
                // on the overview screen.
                if (localSummary?.status == MatchStatus.NOT_STARTED && screen == MatchScreen.OVERVIEW) {
                    val rootView = contentOverview
                    if (rootView != null && matchItem is MatchItem) {
                        val tvFollow = rootView.findViewById<TextView>(R.id.tvFollow)
                        // The label is taken from the followsMatch value of the stored match item;
                        // this observer never changes that value.
                        tvFollow.text = getString(if (matchItem.followsMatch) R.string.unfollow else R.string.follow)
                    }

                } else if (localSummary?.status == MatchStatus.CLOSED || localSummary?.status == MatchStatus.LIVE) {
                    val rootView = contentTimeline
                    if (screen == MatchScreen.OVERVIEW && rootView != null && matchItem is MatchItem) {
                        val tvFollow = rootView.findViewById<TextView>(R.id.tvFollow)
                        tvFollow.text = getString(if (matchItem.followsMatch) R.string.unfollow else R.string.follow)
                    }
                }
            }
        })

        viewModel.sharePredictionData.observe(this, SharePredictionObserver(this))
    }

    private lateinit var viewModel: MatchDetailViewModel
    private var matchId: String? = null
    private var match: MatchItem? = null
    private var highlights: List<Highlight>? = null
    private var highlightId: Int? = null
    private var summary: MatchSummary? = null
    private var displayAd: Boolean = false
    private var content: View? = null
    private var contentOverview: View? = null
    private var contentTimeline: View? = null
    private var scrollView: View? = null

    private var toolbarBackgroundTransparent = true
    private var screen: MatchScreen = MatchScreen.OVERVIEW
    private val upcomingStatsAdapter = MatchUpcomingStatsAdapter()
    private val tableAdapter = MatchTableAdapter()
    private val pastOverivewAdapter = MatchPastOverviewAdapter()
    private val liveTickerAdapter = MatchLiveTickerAdapter()
    private val highlightsAdapter = MatchHighlightsAdapter()
    private val statsAdapter = MatchStatsAdapter()

    enum class MatchScreen {
        OVERVIEW,
        LINEUP,
        UPCOMING_STATS,
        PAST_STATS,
        TABLE,
        LIVE_TICKER,
        HIGHLIGHTS;

        companion object {
            /**
             * An ordinal outside the enum's range falls back to OVERVIEW, e.g. fromOrdinal(99)
             * gives OVERVIEW.
             */
            fun fromOrdinal(ordinal: Int) = values().firstOrNull { it.ordinal == ordinal } ?: OVERVIEW
        }
    }
}
