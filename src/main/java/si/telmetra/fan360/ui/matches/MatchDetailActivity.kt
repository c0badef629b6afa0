/*
 * Shows one match: a header with league, teams, score or kick-off time and a row of tab pills,
 * with the content of the chosen tab below it, all filled from LiveData published by the view
 * model. onCreate reads either a parcelled match or only its id from the intent, initialises the
 * view model and then registers observers; most of them act only while the activity is at least
 * STARTED. loadScreen picks loadScreenForUpcoming or loadScreenForPast by summary status. Both
 * first call loadDefaultHeader, which swaps an outer layout into mainContentLayout, and then put a
 * tab view into that layout's matchContentLayout. Inflated layouts and RecyclerView setups are
 * kept in fields, so each is built once per activity instance and re-attached on later visits. A
 * one-second countdown runs until kick-off, after which a ten-second reload loop takes over and
 * its results come back through the same observers.
 */
package si.telmetra.fan360.ui.matches

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.textColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.network.Highlight
import si.telmetra.fan360.network.Lineup
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.chat.ChatActivity
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.LineupType
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary
import si.telmetra.fan360.ui.matches.models.highlights.MatchHighlightsRowType
import si.telmetra.fan360.ui.matches.models.liveticker.MatchLiveTickerRowType
import si.telmetra.fan360.ui.matches.models.overview.MatchPastOverviewRowType
import si.telmetra.fan360.ui.matches.models.overview.PredictionData
import si.telmetra.fan360.ui.matches.models.stats.MatchStatsRowType
import si.telmetra.fan360.ui.videos.WebPlayerActivity

/**
 * Detail screen for one match. The header pills switch between the MatchScreen tabs, and summary
 * supplies the status that picks which stats screen opens.
 *
 * Each tab swaps an inflated layout into matchContentLayout, and inflated tab views are cached
 * in fields so switching back reuses them instead of inflating again.
 */
class MatchDetailActivity : BaseActivity() {
    /**
     * Keys for the intent extras that onCreate reads. MATCH_EXTRA is read first as a Parcelable
     * match and, if that is absent, as a plain string id stored under the same key.
     */
    companion object {
        /**
         * Boolean extra. It is only read in the id-only branch of onCreate, where true makes the
         * activity log a notification_opened analytics event and report the id to the view model.
         */
        const val IS_NOTIFICATION_EXTRA = "ui.match.MatchDetailActivity_isNotificationExtra"
        const val MATCH_EXTRA = "ui.match.MatchDetailActivity_matchExtra"
        /**
         * Int extra naming a highlight id. Once a highlights list containing that id arrives, the
         * activity switches to the HIGHLIGHTS tab.
         */
        const val HIGHLIGHT_EXTRA = "ui.match.MatchDetailActivity_highlightExtra"

        /**
         * Opens the screen for a match already in memory, so onCreate takes the branch that
         * initialises the view model with the full item and draws the header straight away,
         * without waiting for a fetch.
         */
        fun start(context: Context, match: MatchItem) {
            val intent: Intent = context.intentFor<MatchDetailActivity>()
            // The match travels as a Parcelable, so it must be read back as one under MATCH_EXTRA.
            intent.putExtra(MATCH_EXTRA, match)
            context.startActivity(intent)
        }
    }

    /**
     * Created in onCreate before any observer is registered. Every data load, prediction, follow
     * and share request goes through it, and its LiveData results drive all screen updates.
     */
    private lateinit var viewModel: MatchDetailViewModel
    /**
     * Id of the outer layout now attached to mainContentLayout. loadDefaultHeader compares it with
     * the wanted layout to choose between reuse and a swap. It starts as the header layout
     * although nothing is attached yet, which is why the reuse-current branch also requires
     * content to be non-null.
     */
    private var currentLayoutId: Int = R.layout.view_match_header

    /**
     * Cached outer layout holding the shared header and pills. It is re-attached whenever a screen
     * that uses the header follows a full-screen layout.
     */
    private var staticHeaderContent: View? = null
    /**
     * Inner tab views that go inside the header's matchContentLayout. Each is inflated and wired
     * once on its first visit and only re-added later, so its listeners and adapter hookups are
     * never attached twice.
     */
    private var contentOverview: View? = null
    private var contentLineup: View? = null
    /**
     * Past-match overview list. Besides the tab switch, the followSuccess observer looks up
     * tvFollow inside this view for live and closed matches.
     */
    private var contentTimeline: View? = null
    /**
     * Full-screen outer layouts for upcoming stats, live ticker and highlights. They are cached
     * like the header so that switching back re-attaches the same view with its RecyclerView
     * already set up.
     */
    private var contentUpcomingStats: View? = null
    private var contentPastStats: View? = null
    private var contentTable: View? = null
    private var contentLiveTicker: View? = null
    private var contentHighlights: View? = null
    /**
     * The outer layout currently in mainContentLayout. Lookups for pills, score, loader and error
     * views go through it, so they quietly do nothing while it is null or when it is a full-screen
     * layout without those ids.
     */
    private var content: View? = null
    /**
     * The view whose scroll position drives the toolbar background. Each tab sets it to a
     * NestedScrollView or a RecyclerView, and the scroll listener reads the offset differently for
     * the two kinds.
     */
    private var scrollView: View? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Per-second countdown subscription started by initData. Null means none has been started yet,
     * which is what initData checks before starting one.
     */
    private var timer: Disposable? = null
    /**
     * Ten-second reload subscription. A non-null value is what stops startUpdateTimer from
     * switching to live mode a second time.
     */
    private var updateDataTimer: Disposable? = null
    /**
     * Set from the intent's parcelled match or, for id-only launches, from the view model's match
     * LiveData. The header, countdown and prediction views all read from it.
     */
    private var match: MatchItem? = null
    /**
     * Last highlights list received. Its size is compared with the next list to spot new goals,
     * and whether it is empty decides the highlights flag on live ticker rows and the visibility
     * of the highlights pill.
     */
    private var highlights: List<Highlight>? = null
    /**
     * Highlight requested by the intent. It is cleared the first time a list containing it
     * arrives, so later highlight updates do not keep switching tabs.
     */
    private var highlightId: Int? = null
    /**
     * Which team's lineup loadLineup builds. LEFT reads the home data and RIGHT the away data, and
     * the team tabs in the lineup view flip it before rebuilding.
     */
    private var lineupType: LineupType = LineupType.LEFT
    /**
     * Read only when the upcoming overview view is first inflated, so a value arriving after that
     * does not change the banner on the view already built.
     */
    private var displayAd: Boolean = false
    /**
     * Becomes true only once initData has run with a known match, which limits the header and
     * countdown setup to one run.
     */
    private var didInitData:Boolean = false
    /**
     * Id taken from the parcelled match or from the string extra. onCreate copies it into a local
     * so the when branches can smart-cast it.
     */
    private var matchId: String? = null

    /**
     * Assigned in setupSummary once the summary observer has filled the adapters. loadScreen,
     * hasStaticHeader and many branches key off its status, so until it arrives loadScreen only
     * records the requested screen.
     */
    private var summary: MatchSummary? = null
    /**
     * Tab last requested through loadScreen. setupSummary redraws this tab whenever a new summary
     * arrives, and the followSuccess observer checks it.
     */
    private var screen: MatchScreen = MatchScreen.OVERVIEW
    /**
     * Current toolbar background state, so the scroll listener changes to the solid color only on
     * the transition away from the top.
     */
    private var toolbarBackgroundTransparent: Boolean = true
    /**
     * Adapters live as long as the activity. Observers replace their rows whenever data arrives,
     * even before the tab that shows them exists, so a tab built later shows current data as soon
     * as it attaches the adapter.
     */
    private val upcomingStatsAdapter: MatchUpcomingStatsAdapter = MatchUpcomingStatsAdapter()
    private val lineupAdapter: LineupAdapter = LineupAdapter()
    private val tableAdapter: MatchTableAdapter = MatchTableAdapter()
    private val pastOverviewAdapter: MatchPastOverviewAdapter = MatchPastOverviewAdapter()
    private val liveTickerAdapter: MatchLiveTickerAdapter = MatchLiveTickerAdapter()
    private val highlightsAdapter: MatchHighlightsAdapter = MatchHighlightsAdapter()
    private val statsAdapter: MatchStatsAdapter = MatchStatsAdapter()

    /**
     * Set on the first visit to the full-screen lists whose RecyclerView sits directly in the
     * outer layout. They stop the layout manager, adapter and click listener from being attached
     * again on each visit.
     */
    private var initializedRvUpcomingStats:Boolean = false
    private var initializedRvLiveTicker:Boolean = false
    private var initializedRvHighlights:Boolean = false
    /**
     * Null until the first summary. It is true when both teams have no starters and no
     * substitutes. Only the upcoming lineup tab reads it, and only when that view is first
     * inflated.
     */
    private var lineupEmpty:Boolean? = null

    /**
     * The declaration order of these constants is what fromOrdinal relies on, so existing entries
     * should keep their positions.
     *
     * The ordinals double as screen ids in the upcoming-stats item clicks, so reordering the
     * entries changes which screen an id opens.
     */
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
             * Ordinals follow declaration order, OVERVIEW 0 through HIGHLIGHTS 6. Reordering or
             * inserting constants changes which screen a stored ordinal maps back to. Any value
             * outside 0..6, such as -1 or 7, yields OVERVIEW.
             */
            // Falls back to OVERVIEW when no screen has the given ordinal.
            fun fromOrdinal(ordinal: Int): MatchScreen {
                return values().firstOrNull { it.ordinal == ordinal } ?: OVERVIEW
            }
        }
    }

    /**
     * Root layout of the activity. It holds the toolbar and the mainContentLayout frame into which
     * loadDefaultHeader swaps the outer layouts.
     */
    override fun getLayoutId() = R.layout.activity_match

    /**
     * Order matters here: the view model is initialised before observers are attached, and
     * initData runs immediately only for a parcelled match. For an id-only launch the header waits
     * for the match LiveData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens first, before any of the code below runs.
        app.component.inject(this)

        // FIREBASE ANALYTICS
        try {
            // Analytics setup failures are printed and ignored so the screen still opens.
            // firebaseAnalytics may then stay null, which the later logEvent call tolerates
            // through its ?. call.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)

            // A user id is attached to analytics only when one is stored under USER_ID in prefs.
            val userId = prefs.getString("USER_ID", null)
            if (userId != null) {
                firebaseAnalytics?.setUserId(userId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The toolbar serves as action bar with an up arrow and no title. A missing action bar is
        // caught and printed rather than stopping onCreate.
        setSupportActionBar(findViewById(R.id.toolbar))
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // The parcelled MatchItem is tried first. Launches that carry only an id put a string
        // under the same key, and then this yields null.
        val matchExtra: MatchItem? = intent.extras?.getParcelable(MATCH_EXTRA)
        // With a parcelled match the id comes from the item itself, otherwise from the string
        // extra. If both are missing matchId stays null and neither init branch below runs.
        this.matchId = if (matchExtra == null) intent.extras?.getString(MATCH_EXTRA) else matchExtra.sportRadarMatchId
        val matchId = this.matchId
        match = matchExtra

        // Bundle.getInt yields 0 for a missing key, so highlightExtra is non-null whenever the
        // intent carries any extras, and it is null only when there are none.
        val highlightExtra = intent.extras?.getInt(HIGHLIGHT_EXTRA)
        if (highlightExtra != null) {
            highlightId = highlightExtra
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // A tree-wide scroll listener fires for scrolling anywhere in the window, not only the
        // toolbar. That is why it reads the offset from whichever view scrollView currently points
        // at.
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // AKO SE MJENJA VRIJEDNOST SCROLLA, ONDA MORAMO OSVJEZITI PRIKAZ TOPBARA
            var scrollOffset = -1
            // RecyclerView scrolls its items without changing its own scrollY, so its offset comes
            // from computeVerticalScrollOffset. Other views report scrollY directly, and with no
            // scrollView the offset stays -1.
            if (scrollView is RecyclerView) {
                scrollOffset = (scrollView as RecyclerView).computeVerticalScrollOffset()
            } else if (scrollView != null) {
                scrollOffset = (scrollView as View).scrollY
            }

            when {
                // Only the first scroll past the top changes the background. For example, offset 0
                // to 1 turns it blue, 1 to 40 changes nothing, and 40 back to 0 makes it
                // transparent again. With scrollView null neither branch runs.
                toolbarBackgroundTransparent && scrollView != null && scrollOffset >= 1 -> {
                    // AKO TREBA TOOLBAR, A PRIKAZAN JE NIJE
                    toolbarBackgroundTransparent = false
                    toolbar.setBackgroundColorResource(R.color.toolbar_blue)
                }
                // This branch does not check the flag, so every scroll event at the very top sets
                // the transparent background again.
                scrollView != null && scrollOffset < 1 -> {
                    // AKO URADIMO SCROOL NAZAD NIZ
                    toolbarBackgroundTransparent = true
                    toolbar.setBackgroundColorResource(android.R.color.transparent)
                }
            }
        }

        // Lets show loader now
        showLoading(true)

        // ViewModelProvider hands back the same instance for this activity across configuration
        // changes, and the view model is created through the injected factory.
        viewModel = ViewModelProvider(this, viewModelFactory)[MatchDetailViewModel::class.java]
        when {
            matchExtra != null -> {
                // The last argument is false when the full match is at hand and true when it must
                // be fetched by id. In the first case initData can draw the header immediately.
                viewModel.init(MatchDetailParams(matchExtra, matchExtra.sportRadarMatchId, false))
                initData()
            }
            matchId != null -> {
                // Only the id is known here, so the header is drawn later, when viewModel.match
                // delivers the item and its observer calls initData.
                viewModel.init(MatchDetailParams(null, matchId, true))

                // MOGUCE DA JE OVO DISPLEJ MATCH SA NOTIFIKACIJE
                val isNotification = intent.extras?.getBoolean(IS_NOTIFICATION_EXTRA, false) ?: false
                // Notification launches are logged to analytics and reported to the view model
                // only in this id-only branch. A launch with a parcelled match never logs this
                // event.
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

        // The match observer stores the loaded item and calls initData. initData ignores the call
        // once it has already run with a match.
        viewModel.match.observe(this, Observer { loadedMatch ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                match = loadedMatch
                initData()
            }
        })

        // A null value keeps whatever displayAd already holds.
        viewModel.displayAd.observe(this, Observer { value ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && value != null) {
                displayAd = value
            }
        })

        // The main data path. Each summary fills the fun facts, timeline, lineup and live ticker
        // data, and then setupSummary stores it and redraws the current tab. Each live reload
        // delivers a summary again and repeats the whole sequence.
        viewModel.summary.observe(this, Observer { matchSummary ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // A live summary starts the reload loop. startUpdateTimer returns at once when the
                // loop already runs, so repeated live summaries do not stack timers.
                if (matchSummary.status == MatchStatus.LIVE) {
                    startUpdateTimer()
                }

                // Close load and display match content
                content?.findViewById<ProgressBar>(R.id.matchLoading)?.visibility = View.GONE
                // Hides the loader and shows the content on the current outer layout. If content
                // is a full-screen layout without these ids, the lookups return null and nothing
                // changes.
                content?.findViewById<FrameLayout>(R.id.matchContentLayout)?.visibility = View.VISIBLE

                /*
                 * Setup: FUN FACTS
                 */
                try {
                    // Each fun fact becomes an ITEM row, and a HEADER row carrying the match and
                    // summary goes to index 0. The list therefore always has one more row than
                    // there are facts, so no facts still gives one row.
                    val items = matchSummary.funFacts.map { t ->
                        FunFactDataItem(t, null, null, MatchStatsRowType.ITEM.ordinal)
                    }.toMutableList()

                    items.add(0, FunFactDataItem(null, match, matchSummary = matchSummary,
                            viewType = MatchStatsRowType.HEADER.ordinal))
                    upcomingStatsAdapter.setItems(items)
                    upcomingStatsAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                /*
                 * Setup: TIMELINE
                 */
                try {
                    // Timeline events with a headerEvent become HEADER rows and the rest become
                    // ITEM rows, in the summary's own order.
                    val timelineItems = matchSummary.timeline.map { t ->
                        MatchPastOverviewDataItem(t, null,
                                if (t.headerEvent != null) MatchPastOverviewRowType.HEADER.ordinal
                                else MatchPastOverviewRowType.ITEM.ordinal)
                    }.toMutableList()

                    // Move prediction in to pastOverivew if not null
                    val matchItem = match
                    // The prediction row is put first, and only when both percentages and the
                    // match are known. For example, percentA 40 and percentB 35 with a match
                    // loaded give a PREDICTION row ahead of the timeline, while a missing
                    // percentage leaves the timeline alone.
                    if (matchSummary.percentA != null
                            && matchSummary.percentB != null
                            && matchItem != null) {
                        timelineItems.add(0, MatchPastOverviewDataItem(null,
                                PredictionData(matchItem.teamA, matchItem.teamB,
                                        matchItem.imageTeamA, matchItem.imageTeamB,
                                        matchSummary.percentA!!,
                                        matchSummary.percentB!!,
                                        matchItem.followsTeamA,
                                        matchItem.followsTeamB,
                                        matchItem.chosenTeam,
                                        matchItem.followsMatch),
                                MatchPastOverviewRowType.PREDICTION.ordinal))
                    }
                    // Any exception while building is printed and leaves the adapter's previous
                    // rows in place.
                    pastOverviewAdapter.setItems(timelineItems)
                    pastOverviewAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // loadLineup runs before setupSummary, so it takes the new summary from its
                // argument while this.summary still holds the previous one.
                loadLineup(matchSummary)
                // setupSummary is where this.summary is replaced and the current tab redrawn.
                // loadLiveTicker then builds its header rows from the same summary.
                setupSummary(matchSummary)

                // LOAD LIVE TICKER
                loadLiveTicker(matchSummary)
            }
        })

        // Table rows replace the adapter contents. They show up whenever the TABLE tab is built or
        // already on screen.
        viewModel.table.observe(this, Observer { tableItems ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                try {
                    tableAdapter.setItems(tableItems.toMutableList())
                    tableAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // Each highlights list flags live ticker rows, rebuilds the highlights rows, updates the
        // pill and may jump to a requested highlight.
        viewModel.highlights.observe(this, Observer { matchHighlights ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // A list counts as updated when none was stored yet or its size differs. For
                // example, stored 2 and new 3 gives true, while stored 2 and new 2 gives false
                // even if the entries changed.
                val goalUpdated = highlights == null || highlights?.size != matchHighlights.size

                this.highlights = matchHighlights

                // Mark Live Ticker items with highlights flag
                if (goalUpdated && matchHighlights.isNotEmpty()) {
                    // Existing live ticker rows are flagged in place, since they were built with
                    // the earlier highlights state. An empty list never clears the flags.
                    liveTickerAdapter.items.forEach { it.highlights = true }
                    liveTickerAdapter.notifyDataSetChanged()
                }

                /*
                 * Setup: MATCH HIGHLIGHTS
                 */
                try {
                    // Rows are a HEADER with the match and current summary, one ITEM per
                    // highlight, and a FOOTER. So n highlights give n + 2 rows, and an empty list
                    // still gives two.
                    val items = matchHighlights.map { t ->
                        MatchHighlightDataItem(t, null, null, MatchHighlightsRowType.ITEM.ordinal)
                    }.toMutableList()

                    items.add(0, MatchHighlightDataItem(null, match, summary = summary,
                            viewType = MatchHighlightsRowType.HEADER.ordinal))
                    items.add(MatchHighlightDataItem(null, null, null,
                            viewType = MatchHighlightsRowType.FOOTER.ordinal))

                    highlightsAdapter.setItems(items)
                    highlightsAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Display or hide section
                val pillHighlights = content?.findViewById<LinearLayout>(R.id.pillHighlights)
                // Only closed and live matches change the pill, showing it when there is at least
                // one highlight. For other statuses, including a summary not yet loaded, its
                // visibility is left as it is.
                if (pillHighlights != null) {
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

                // Runs on each update until a highlight with the requested id is present.
                // highlightId is cleared before loadScreen, so later lists do not switch tabs
                // again.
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

        // Each stat becomes one row for the past stats tab. The list is replaced wholesale on
        // every update.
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

        // An error hides both loader and content and shows the error text in the current outer
        // layout. With content null nothing changes.
        viewModel.summaryError.observe(this, Observer {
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

        // Handled the same way as a summary error.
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

        // Handled the same way as a summary error.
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

        // Shows the error's own message when there is one, otherwise the general server error
        // string.
        viewModel.predictionError.observe(this, Observer { errorResult ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                val msg = errorResult?.message ?: getString(R.string.error_server_general)
                Toast.makeText(this@MatchDetailActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })

        // After a saved prediction the upcoming overview switches from the voting buttons to the
        // result view, using the percentages in the response.
        viewModel.predictionSuccess.observe(this, Observer { savePredictionResponse ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                Toast.makeText(this@MatchDetailActivity, R.string.prediction_success, Toast.LENGTH_SHORT).show()

                val matchItem = match
                val rootView = contentOverview
                // Only the upcoming overview view is updated. If it has not been built yet, the
                // toast is the only feedback.
                if (rootView != null && matchItem is MatchItem) {
                    rootView.findViewById<LinearLayout>(R.id.llPredictionBefore).visibility = View.GONE
                    rootView.findViewById<LinearLayout>(R.id.llPredictionAfter).visibility = View.VISIBLE

                    val teamAPercent = savePredictionResponse.percentHome
                    val teamBPercent = savePredictionResponse.percentAway
                    // The draw share is what is left of 100. For example, home 45 and away 30 give
                    // draw 25, and the home team is named as the winner.
                    val drawPercent = 100 - teamAPercent - teamBPercent
                    // A side is named only when it strictly beats both others. Ties such as 40, 40
                    // and 20 fall through to the draw text.
                    when {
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
                    // Bar widths come from LinearLayout weights, so the three numbers split the
                    // bar in their ratio. The params are assigned back so the view lays itself out
                    // again.
                    var layoutParams = vwBar.layoutParams as LinearLayout.LayoutParams
                    layoutParams.weight = teamAPercent.toFloat()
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

        // The label is taken from match.followsMatch; the response itself is not read. It shows
        // the new state only if that field has changed before this fires.
        viewModel.followSuccess.observe(this, Observer { defaultResponse ->
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // ako je followSuccess, ukloniti ili dodati follow match tekst (textview)
                val matchItem = match
                val localSummary = summary
                // For a not-started match the follow label lives in the upcoming overview. For
                // closed and live matches it is looked up in the past overview instead, and only
                // while the overview tab is current.
                if (localSummary?.status == MatchStatus.NOT_STARTED && screen == MatchScreen.OVERVIEW) {
                    val rootView = contentOverview
                    if (rootView != null && matchItem is MatchItem) {
                        val tvFollow = rootView.findViewById<TextView>(R.id.tvFollow)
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

        // Share image results go to ShareObserver, which is given this activity.
        viewModel.sharePredictionData.observe(this, ShareObserver(this))
    }

    private fun saveImage(image: Bitmap): Uri? {
        val imagePath = File(cacheDir, "images")
        var uri: Uri? = null

        try {
            imagePath.mkdirs()
            val file = File(imagePath, "fan360_prediction.jpg")
            val stream = FileOutputStream(file)
            image.compress(Bitmap.CompressFormat.JPEG, 90, stream)
            stream.flush()
            stream.close()
            uri = FileProvider.getUriForFile(this, "si.telmetra.fan360.fileprovider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return uri
    }

    private fun initData() {
        // Guards against repeated calls so the header and countdown timer are set up once per
        // activity instance, once a match is known (a notification opens with the match still
        // loading).
        if (didInitData) {
            return
        }
        // Becomes true only when a match is known, so a call made while match is still null can be
        // repeated later.
        didInitData = match != null

        // showContent and loadDefaultHeader put the outer layout in place. loadDefaultHeader
        // returns after the layout swap when match is null.
        this.showContent()
        this.loadDefaultHeader(this@MatchDetailActivity.screen)

        // The countdown starts only for a kick-off still ahead. getTimeDiff gives 0 without a
        // timestamp, so such matches get no countdown.
        val timeDiff = getTimeDiff()
        if (timer == null && timeDiff > 0) {
            // Ticks every second on the main thread. Ticks that arrive while the activity is
            // stopped are skipped, not queued.
            timer = Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        updateData()
                    }
                }
            // Registered with mDisposable together with the activity's other subscriptions.
            mDisposable.add(timer!!)
        }
    }

    /**
     * Called by the countdown each second. After kick-off it starts live mode, and on every tick
     * it rewrites the countdown text if the upcoming overview exists.
     */
    private fun updateData() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val timeDiff = getTimeDiff()
            if (timeDiff <= 0) {
                // Ticks after kick-off keep calling this, but startUpdateTimer returns at once
                // once updateDataTimer is set.
                startUpdateTimer()
            }
            contentOverview?.findViewById<TextView>(R.id.tvCountdown)?.let { tvCountdown ->
                tvCountdown.text = getTimerText()
            }
        }
    }

    /**
     * Switches the screen into live mode. It marks the stored summary LIVE, returns to the
     * overview tab, shows the loader and reloads data now and every ten seconds. The loader goes
     * away again when the next summary arrives.
     */
    private fun startUpdateTimer() {
        if (updateDataTimer == null) {
            // The status is changed on the existing summary object, so loadScreen below already
            // routes to the past-match layouts before the server reports the match live.
            summary?.let { summary ->
                summary.status = MatchStatus.LIVE
            }
            // The loader and content views are changed after loadScreen, so they apply to the
            // header layout that loadScreen has just attached.
            loadScreen(MatchScreen.OVERVIEW)
            content?.findViewById<ProgressBar>(R.id.matchLoading)?.let { matchLoading ->
                matchLoading.visibility = View.VISIBLE
            }
            content?.findViewById<FrameLayout>(R.id.matchContentLayout)?.let { matchContentLayout ->
                matchContentLayout.visibility = View.GONE
            }
            // One reload is made right away, since interval waits ten seconds before its first
            // tick.
            matchLiveUpdate()
            updateDataTimer = Observable.interval(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { matchLiveUpdate() }
            mDisposable.add(updateDataTimer!!)
        }
    }

    /**
     * Reloads are skipped while the activity is stopped and before the first summary has been
     * stored.
     */
    private fun matchLiveUpdate() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) && summary != null) {
            viewModel.reloadData()
        }
    }

    /**
     * Seconds from now until the match timestamp, with integer division dropping the fraction. It
     * is negative after kick-off and 0 without a match or timestamp. For example, a kick-off
     * 90,500 ms away gives 90.
     */
    private fun getTimeDiff(): Long {
        if (match != null && match!!.timestamp != null) {
            return (match!!.timestamp!!.time - Date().time) / 1000
        }
        return 0
    }

    /**
     * Formats the time left as hh:mm:ss. It shows 00:00:00 once kick-off is reached and an empty
     * string without a timestamp. For example, 3725 seconds give h 1, m 2, s 5, so 01:02:05, and
     * hours are not capped, so 100000 seconds give 27:46:40.
     */
    private fun getTimerText(): String {
        if (match != null && match!!.timestamp != null) {
            val timeDiff = getTimeDiff()
            if (timeDiff <= 0) {
                return "00:00:00"
            }
            val h = timeDiff / 3600
            val m = (timeDiff - h * 3600) / 60
            val s = timeDiff - (h * 3600) - (m * 60)
            return String.format("%s:%s:%s", h.toString().padStart(2, '0'), m.toString().padStart(2, '0'), s.toString().padStart(2, '0'))
        }
        return ""
    }

    /**
     * Marks the pill for the given screen and installs one click listener per pill. Each listener
     * restyles all six pills itself and then calls loadScreen, which leads back here through
     * loadDefaultHeader and styles them again. Screens without the static header are skipped,
     * since their layouts have no pills.
     */
    private fun handlePills(screen: MatchScreen) {
        // set selected pill
        val cont = content
        // The listeners capture cont, the outer layout at the time they are set. Because that
        // layout is cached and re-attached, the listeners stay bound to it.
        if (hasStaticHeader(screen) && cont != null) {
            // set onclick listeners to pills
            cont.findViewById<LinearLayout>(R.id.pillOverview).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.OVERVIEW)
            }
            // Lineup pill: same restyling with the lineup pill selected, then load the lineup tab.
            cont.findViewById<LinearLayout>(R.id.pillLineup).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.LINEUP)
            }
            // One pill serves both stats screens. The click chooses between them by summary
            // status, and a missing summary counts as past.
            cont.findViewById<LinearLayout>(R.id.pillStats).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                when (summary?.status) {
                    MatchStatus.NOT_STARTED -> loadScreen(MatchScreen.UPCOMING_STATS)
                    else -> loadScreen(MatchScreen.PAST_STATS)
                }
            }
            // Table pill: same restyling with the table pill selected, then load the table tab.
            cont.findViewById<LinearLayout>(R.id.pillTable).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.TABLE)
            }
            // Ticker pill: same restyling with the ticker pill selected, then load the live
            // ticker.
            cont.findViewById<LinearLayout>(R.id.pillTicker).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.LIVE_TICKER)
            }
            // Highlights pill: same restyling with the highlights pill selected, then load the
            // highlights list.
            cont.findViewById<LinearLayout>(R.id.pillHighlights).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.HIGHLIGHTS)
            }

            // Every pill is reset to unselected first, so exactly one ends up marked even when
            // this runs again after a click.
            cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

            cont.findViewById<TextView>(R.id.tvOverview).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvLineup).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvStats).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvTable).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvTicker).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvHighlights).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }

            // Both stats screens mark the shared stats pill.
            when (screen) {
                MatchScreen.OVERVIEW -> {
                    cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvOverview).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.LINEUP -> {
                    cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvLineup).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.UPCOMING_STATS -> {
                    cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvStats).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.PAST_STATS -> {
                    cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvStats).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.TABLE -> {
                    cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvTable).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.LIVE_TICKER -> {
                    cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvTicker).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.HIGHLIGHTS -> {
                    cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvHighlights).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
            }
        }
    }

    /**
     * Runs once per summary. Each call registers a new Observer instance on viewModel.liveTicker,
     * which captures that summary for the header row, and this observer does not check the
     * lifecycle state.
     */
    private fun loadLiveTicker(summary: MatchSummary) {
        viewModel.liveTicker.observe(this, Observer { events ->
            try {
                // Every row takes the highlights flag as it stands now. The highlights observer
                // later flips existing rows when new goals appear.
                val dataItems = events.map { item ->
                    LiveTickerDataItem(
                        item,
                        null,
                        null,
                        !highlights.isNullOrEmpty(),
                        MatchLiveTickerRowType.ITEM.ordinal
                    )
                }.toMutableList()
                // The header row always goes first
                val headerItem = LiveTickerDataItem(
                    null,
                    this.match,
                    summary,
                    !highlights.isNullOrEmpty(),
                    MatchLiveTickerRowType.HEADER.ordinal
                )
                dataItems.add(0, headerItem)
                // Any exception while building is printed and leaves the previous ticker rows in
                // place.
                liveTickerAdapter.setItems(dataItems)
                liveTickerAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Rebuilds the lineup rows for the team chosen by lineupType and records whether both teams
     * are empty. Rows run starters, manager, substitutes, then missing players. The first
     * substitute and the first missing player carry a section header name.
     */
    private fun loadLineup(summary: MatchSummary) {
        // Starters and substitutes of both teams are summed, with missing lists counted as 0. For
        // example, 11 + 7 + 0 + 0 is not empty, while all four lists missing is empty. Managers
        // and missing players are not counted.
        lineupEmpty = ((summary.lineupHome?.startingLineup?.size ?: 0)
                + (summary.lineupHome?.substitutes?.size ?: 0)
                + (summary.lineupAway?.startingLineup?.size ?: 0)
                + (summary.lineupAway?.substitutes?.size ?: 0)) == 0

        try {
            // Both branches build rows the same way and differ only in home or away data and the
            // view type used.
            when (lineupType) {
                LineupType.LEFT -> {
                    val items = mutableListOf<LineupDataItem>()
                    items.addAll(summary.lineupHome?.startingLineup?.map {
                        LineupDataItem(it, LineupType.LEFT.ordinal)
                    }?.toMutableList() ?: mutableListOf())

                    // The manager becomes a Lineup row with id -1 and the manager label, placed
                    // after the starters. A null manager adds no row.
                    if (summary.homeManager != null) {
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

                    // Absent substitutes give an empty list, which adds nothing and sets no
                    // header.
                    val subs = summary.lineupHome?.substitutes?.map {
                        LineupDataItem(it, LineupType.LEFT.ordinal)
                    }?.toMutableList() ?: mutableListOf()
                    if (subs.isNotEmpty()) {
                        // headerName is set on the row's own Lineup object, which comes from the
                        // summary, so the section title stays on that player for later rebuilds.
                        subs.first().lineup.headerName = getString(R.string.substitutes)
                        items.addAll(subs)
                    }

                    // Missing players arrive as plain values and are wrapped in Lineup rows with
                    // id -1 and no label.
                    val missing = summary.homeMissingPlayers.map {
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
                        missing.first().lineup.headerName = getString(R.string.missing_players)
                        items.addAll(missing)
                    }

                    lineupAdapter.setItems(items)
                }
                // Mirror of the LEFT branch using away starters, manager, substitutes and missing
                // players.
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

            // A single notify covers either branch. An exception while building is printed and
            // leaves the previous rows shown.
            lineupAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stores the summary, updates the header for its status and redraws the current tab through
     * loadScreen. This is what builds the first tab, because loadScreen drew nothing while summary
     * was null.
     */
    private fun setupSummary(summary: MatchSummary) {
        this.summary = summary

        // The pill row stays hidden until the first summary arrives.
        content?.findViewById<HorizontalScrollView>(R.id.hsPills)?.visibility = View.VISIBLE

        val match = match
        // Without a match the header is not touched, but the tab is still redrawn below.
        if (match != null) {
            when (summary.status) {
                MatchStatus.CLOSED, MatchStatus.LIVE -> {
                    content?.findViewById<TextView>(R.id.tvTime)?.visibility = View.GONE
                    content?.findViewById<TextView>(R.id.tvDate)?.visibility = View.GONE
                    content?.findViewById<TextView>(R.id.tvScore)?.visibility = View.VISIBLE

                    // Without a server score, goals are counted from timeline events whose
                    // iconType is goal. A goal whose side is exactly home counts for home and
                    // every other goal for away, so four goals with one marked home give 1 and 3.
                    if (summary.homeScore != null && summary.awayScore != null) {
                        content?.findViewById<TextView>(R.id.tvScore)?.text =
                            getString(R.string.score_display, summary.homeScore, summary.awayScore)
                    } else {
                        // No score given, so count the goal events per side
                        val goalEvents = summary.timeline.filter { it.iconType == "goal" }
                        val homeScore = goalEvents.filter { it.side == "home" }.count()
                        val awayScore = goalEvents.size - homeScore
                        content?.findViewById<TextView>(R.id.tvScore)?.text =
                            getString(R.string.score_display, homeScore, awayScore)
                    }

                    // Closed and live matches swap the table pill for the ticker and highlights
                    // pills. The highlights observer and loadDefaultHeader can hide the highlights
                    // pill again when there are no highlights.
                    content?.findViewById<LinearLayout>(R.id.pillTable)?.visibility = View.GONE
                    content?.findViewById<LinearLayout>(R.id.pillTicker)?.visibility = View.VISIBLE
                    content?.findViewById<LinearLayout>(R.id.pillHighlights)?.visibility = View.VISIBLE
                }

                // Not-started matches show kick-off time and date instead of a score, and the
                // table pill in place of ticker and highlights.
                MatchStatus.NOT_STARTED -> {
                    content?.findViewById<TextView>(R.id.tvScore)?.visibility = View.GONE
                    content?.findViewById<TextView>(R.id.tvTime)?.visibility = View.VISIBLE
                    content?.findViewById<TextView>(R.id.tvDate)?.visibility = View.VISIBLE

                    content?.findViewById<TextView>(R.id.tvTime)?.text = match.matchTime
                    content?.findViewById<TextView>(R.id.tvDate)?.text = match.matchDateFormatted

                    content?.findViewById<LinearLayout>(R.id.pillTicker)?.visibility = View.GONE
                    content?.findViewById<LinearLayout>(R.id.pillHighlights)?.visibility = View.GONE
                    content?.findViewById<LinearLayout>(R.id.pillTable)?.visibility = View.VISIBLE
                }

                else -> {
                    // Do nothing
                }
            }
        }

        // Redraws whichever tab was last requested, now that the status is known.
        loadScreen(screen)
    }

    /**
     * Fills league, team names and logos in the header. It returns for full-screen layouts, which
     * lack those views.
     */
    private fun setupData(match: MatchItem, screen: MatchScreen) {

        if(!hasStaticHeader(screen))
            return

        // content is non-null here because loadDefaultHeader assigns it before calling this
        // method.
        val tvLeague: TextView = content!!.findViewById(R.id.tvLeague)
        tvLeague.text = match.tournamentName

        val ivLeague: ImageView = content!!.findViewById(R.id.ivLeague)
        // Glide loads images asynchronously with a transparent placeholder. The league image is
        // center-cropped and team logos are centered inside their views.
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

    /**
     * Central tab switch: dispatches by match status and then records the screen. With no summary
     * or another status nothing is drawn, but the screen is still remembered so setupSummary can
     * draw it later.
     */
    private fun loadScreen(screen: MatchScreen) {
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
        // Stored after drawing, so pill clicks and later summaries see the tab now on screen.
        this.screen = screen
    }

    /**
     * Attaches the outer layout for the screen to mainContentLayout, then fills header data and
     * pill state. There are four layouts: full-screen ones for upcoming stats, live ticker and
     * highlights, and the shared header for every other screen.
     */
    private fun loadDefaultHeader(screen: MatchScreen) {

        // The layout choice depends only on the screen, not on match status.
        val flayoutId = when(screen) {
            MatchScreen.UPCOMING_STATS -> R.layout.fragment_match_upcoming_stats
            MatchScreen.LIVE_TICKER -> R.layout.fragment_match_past_liveticker
            MatchScreen.HIGHLIGHTS -> R.layout.fragment_match_past_highlights
            else -> R.layout.view_match_header
        }

        // A cached layout is re-attached when switching to a different layout id. The current view
        // is kept when the layout is unchanged, and a new one is inflated only when neither
        // applies. For example, returning from the header to the live ticker re-attaches
        // contentLiveTicker.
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
                // Inflating with attachToRoot false and then adding it gives the view the frame's
                // layout params while this code decides when it is attached.
                findViewById<FrameLayout>(R.id.mainContentLayout).removeAllViews()
                val inflater = LayoutInflater.from(this)
                val v = inflater.inflate(flayoutId, findViewById(R.id.mainContentLayout), false)
                findViewById<FrameLayout>(R.id.mainContentLayout).addView(v)
                v
            }
        }

        // Whatever branch ran, the result becomes current and is cached by layout id, so the next
        // switch can reuse it.
        currentLayoutId = flayoutId
        content = contentView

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

        // Without a match only the layout swap happens. Header data and pills wait for a later
        // call.
        val match = this.match ?: return

        setupData(match, screen)

        val summary = this.summary
        val hasStaticHeader = hasStaticHeader(screen)

        // With a summary, header layouts replace the loader with content and show the
        // status-specific parts. Without one, they show the loader instead.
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
                        // Same fallback count as in setupSummary: goals marked home count for home
                        // and all remaining goals for away.
                        val homeGoals: Int = summary.timeline.filter { it.iconType == "goal" }.filter { it.side == "home" }.size
                        val awayGoals: Int = summary.timeline.filter{ it.iconType == "goal" }.size - homeGoals

                        contentView.findViewById<TextView>(R.id.tvScore).text = getString(
                            R.string.score_display, homeGoals, awayGoals)
                    }

                    contentView.findViewById<LinearLayout>(R.id.pillTable).visibility = LinearLayout.GONE
                    contentView.findViewById<LinearLayout>(R.id.pillTicker).visibility = LinearLayout.VISIBLE

                    // The highlights pill follows the stored list, so a re-attached header matches
                    // the latest highlights.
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
            // Header layouts without a summary show the loader in place of the tab content.
            contentView.findViewById<FrameLayout>(R.id.matchContentLayout).visibility = FrameLayout.GONE
            contentView.findViewById<ProgressBar>(R.id.matchLoading).visibility = ProgressBar.VISIBLE
        }

        // Now handle pills
        handlePills(screen)
    }

    /**
     * Tells whether a screen uses the shared header with pills. Upcoming stats for a not-started
     * match, and live ticker or highlights for a live or closed match, use full-screen layouts.
     * Every other pairing, including any screen before the summary loads, counts as having the
     * header.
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

    /**
     * Builds tabs for a not-started match. Overview, lineup and table put their cached view into
     * matchContentLayout, or inflate and wire it on the first visit. Upcoming stats uses its
     * full-screen list, and any other screen draws nothing.
     */
    private fun loadScreenForUpcoming(screen: MatchScreen) {
        when (screen) {
            MatchScreen.OVERVIEW -> {
                loadDefaultHeader(screen)

                // The frame holds one tab at a time. It is emptied before adding because a cached
                // tab view still attached to a parent cannot be added again.
                content!!.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()
                contentOverview?.let {
                    content!!.findViewById<FrameLayout>(R.id.matchContentLayout).addView(it)
                    scrollView = content!!.findViewById<NestedScrollView>(R.id.scrollView)
                } ?: run {
                    // First visit: inflate the upcoming overview, cache it and fill stadium,
                    // kick-off time, countdown and the prediction block.
                    val preContentView = LayoutInflater.from(this).inflate(
                            R.layout.fragment_match_upcoming_overview,
                            content!!.findViewById(R.id.matchContentLayout),
                            false
                    )
                    content!!.findViewById<FrameLayout>(R.id.matchContentLayout).addView(preContentView)
                    contentOverview = preContentView

                    scrollView = content!!.findViewById<NestedScrollView>(R.id.scrollView)

                    preContentView.findViewById<TextView>(R.id.tvStadium).text = summary?.stadiumName
                    preContentView.findViewById<TextView>(R.id.tvKickOff).text = getString(R.string.kick_off_at, match!!.matchTime)
                    preContentView.findViewById<TextView>(R.id.tvCountdown).text = getTimerText()
                    preContentView.findViewById<TextView>(R.id.tvX).text = "X"

                    var alreadyStarted = false

                    val currentMatch = match
                    // diff is the number of seconds to kick-off. Zero or less means the match has
                    // started.
                    val diff = getTimeDiff()

                    if (diff <= 0) {
                        alreadyStarted = true
                    }

                    // Predictions close 15 minutes before kick-off
                    if (diff <= 15 * 60) {
                        // Within 900 seconds of kick-off, or after it, the prediction block is
                        // hidden. For example, 14 minutes ahead is 840 seconds, so it is hidden.
                        preContentView.findViewById<ConstraintLayout>(R.id.clWhoWin).visibility = View.GONE
                    } else {
                        // Past that cutoff alreadyStarted is always false. So this shows the
                        // voting buttons when no team is chosen yet or the match is null, and
                        // shows the results otherwise.
                        if ((summary?.chosenTeam == null && !alreadyStarted) || currentMatch == null) {
                            if (alreadyStarted) {
                                preContentView.findViewById<ConstraintLayout>(R.id.clWhoWin).visibility = View.GONE
                            } else {
                                preContentView.findViewById<LinearLayout>(R.id.llPredictionAfter).visibility = View.GONE
                                preContentView.findViewById<LinearLayout>(R.id.llPredictionBefore).visibility = View.VISIBLE
                            }
                        } else {
                            preContentView.findViewById<LinearLayout>(R.id.llPredictionBefore).visibility = View.GONE
                            preContentView.findViewById<LinearLayout>(R.id.llPredictionAfter).visibility = View.VISIBLE

                            // Missing percentages count as 0 and the draw is the remainder. For
                            // example, 50 and 20 leave 30 for the draw, and the home team is shown
                            // as winner.
                            val percentA = summary?.percentA ?: 0
                            val percentB = summary?.percentB ?: 0
                            val percentX = 100 - percentA - percentB

                            if (percentA > percentB && percentA > percentX) {
                                preContentView.findViewById<TextView>(R.id.tvTeamWillWin).text = getString(R.string.team_will_win, currentMatch.teamA)
                            } else if (percentB > percentA && percentB > percentX) {
                                preContentView.findViewById<TextView>(R.id.tvTeamWillWin).text = getString(R.string.team_will_win, currentMatch.teamB)
                            } else {
                                preContentView.findViewById<TextView>(R.id.tvTeamWillWin).text = getString(R.string.draw_will_win)
                            }

                            preContentView.findViewById<TextView>(R.id.tvValueA).text = "$percentA%"
                            preContentView.findViewById<TextView>(R.id.tvValueX).text = "$percentX%"
                            preContentView.findViewById<TextView>(R.id.tvValueB).text = "$percentB%"

                            preContentView.findViewById<View>(R.id.vwBarA).apply {
                                val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
                                params.weight = percentA.toFloat()
                                layoutParams = params
                            }

                            preContentView.findViewById<View>(R.id.vwBarX).apply {
                                val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
                                params.weight = percentX.toFloat()
                                layoutParams = params
                            }

                            preContentView.findViewById<View>(R.id.vwBarB).apply {
                                val params: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
                                params.weight = percentB.toFloat()
                                layoutParams = params
                            }
                        }
                    }

                    // The three buttons send home, draw or away to the view model. The outcome
                    // comes back through predictionSuccess or predictionError.
                    preContentView.findViewById<LinearLayout>(R.id.llPredictA).apply {
                        setOnClickListener { viewModel.savePrediction("home") }
                    }

                    preContentView.findViewById<LinearLayout>(R.id.llPredictDraw).apply {
                        setOnClickListener { viewModel.savePrediction("draw") }
                    }

                    preContentView.findViewById<LinearLayout>(R.id.llPredictB).apply {
                        setOnClickListener { viewModel.savePrediction("away") }
                    }

                    // The view model produces the share image and hands it back through
                    // sharePredictionData to ShareObserver.
                    preContentView.findViewById<LinearLayout>(R.id.btnShare).apply {
                        setOnClickListener {
                            viewModel.generateSharePredictionImage()
                        }
                    }

                    // The follow request's result returns through followSuccess, which rewrites
                    // tvFollow.
                    preContentView.findViewById<LinearLayout>(R.id.llFollow).apply {
                        setOnClickListener {
                            viewModel.followMatch()
                        }
                    }

                    // A non-empty USER_TOKEN in prefs counts as logged in. Without it, the follow
                    // control is hidden.
                    val isLoggedIn = !prefs.getString("USER_TOKEN", "").isNullOrEmpty()
                    if (match == null || !isLoggedIn) {
                        preContentView.findViewById<LinearLayout>(R.id.llFollow).visibility = View.GONE
                    } else {
                        // The follow-match control is hidden when the user already follows either
                        // team or the match is closed.
                        preContentView.findViewById<LinearLayout>(R.id.llFollow).visibility = if (match!!.followsTeamA || match!!.followsTeamB || summary?.status == MatchStatus.CLOSED) View.GONE else View.VISIBLE
                        // The followed-team label names both teams, one team, or is hidden when
                        // neither team is followed.
                        if (match!!.followsTeamA && match!!.followsTeamB) {
                            preContentView.findViewById<TextView>(R.id.tvFollowingTeam).apply {
                                text = getString(R.string.follows_team_a_b, match!!.teamA, match!!.teamB)
                                visibility = View.VISIBLE
                            }
                        } else if (!match!!.followsTeamA && !match!!.followsTeamB) {
                            preContentView.findViewById<TextView>(R.id.tvFollowingTeam).apply {
                                visibility = View.GONE
                            }
                        } else {
                            preContentView.findViewById<TextView>(R.id.tvFollowingTeam).apply {
                                text = getString(R.string.follows_team, if (match!!.followsTeamA) match!!.teamA else match!!.teamB)
                                visibility = View.VISIBLE
                            }
                        }

                        preContentView.findViewById<TextView>(R.id.tvFollow).apply {
                            text = getString(
                                    if (match!!.followsMatch) R.string.unfollow else R.string.follow
                            )
                        }
                    }

                    // The two team logos are loaded both into the prediction block and into a
                    // second pair of image views.
                    Glide.with(this)
                            .load(match?.imageTeamA)
                            .apply(
                                    RequestOptions()
                                            .centerInside()
                                            .placeholder(android.R.color.transparent)
                            )
                            .into(preContentView.findViewById<ImageView>(R.id.ivWhoTeamA))

                    Glide.with(this)
                            .load(match?.imageTeamB)
                            .apply(
                                    RequestOptions()
                                            .centerInside()
                                            .placeholder(android.R.color.transparent)
                            )
                            .into(preContentView.findViewById<ImageView>(R.id.ivWhoTeamB))

                    Glide.with(this)
                            .load(match?.imageTeamA)
                            .apply(
                                    RequestOptions()
                                            .centerInside()
                                            .placeholder(android.R.color.transparent)
                            )
                            .into(preContentView.findViewById<ImageView>(R.id.ivLogoA))

                    Glide.with(this)
                            .load(match?.imageTeamB)
                            .apply(
                                    RequestOptions()
                                            .centerInside()
                                            .placeholder(android.R.color.transparent)
                            )
                            .into(preContentView.findViewById<ImageView>(R.id.ivLogoB))

                    // The chat entry opens ChatActivity through its start helper, with this
                    // activity as context.
                    preContentView.findViewById<LinearLayout>(R.id.llJoinChat).apply {
                        setOnClickListener {
                            ChatActivity.start(this@MatchDetailActivity)
                        }
                    }

                    // The banner is shown and loaded only if displayAd was true when this view was
                    // inflated; otherwise it stays hidden.
                    if (displayAd) {
                        preContentView.findViewById<AdView>(R.id.bannerView).apply {
                            visibility = View.VISIBLE
                            val adRequest = AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build()
                            preContentView.findViewById<AdView>(R.id.bannerView).loadAd(adRequest)
                        }
                    } else {
                        preContentView.findViewById<AdView>(R.id.bannerView).visibility = View.GONE
                    }
                }
            }

            // Lineup tab using the same layout as the past-match branch. Its rows come from
            // lineupAdapter, which loadLineup fills from each summary.
            MatchScreen.LINEUP -> {
                loadDefaultHeader(screen)

                content!!.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()

                contentLineup?.let {
                    content!!.findViewById<FrameLayout>(R.id.matchContentLayout).addView(it)
                    scrollView = content!!.findViewById<NestedScrollView>(R.id.scrollView)
                } ?: run {
                    val lineupContentView = LayoutInflater.from(this).inflate(
                            R.layout.fragment_match_upcoming_lineup,
                            content!!.findViewById(R.id.matchContentLayout),
                            false
                    )
                    content!!.findViewById<FrameLayout>(R.id.matchContentLayout).addView(lineupContentView)
                    contentLineup = lineupContentView

                    scrollView = content!!.findViewById<NestedScrollView>(R.id.scrollView)

                    // When both teams are empty, the empty state is shown and the method returns
                    // before the team tabs and list are wired.
                    if (lineupEmpty == true) {
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clContent).visibility = View.GONE
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.VISIBLE
                        return
                    } else {
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.GONE
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clContent).visibility = View.VISIBLE
                    }

                    // Team A's tab starts selected. The team tabs set lineupType and rebuild the
                    // rows through loadLineup with the stored summary.
                    lineupContentView.findViewById<TextView>(R.id.tabTeamA).apply {
                        setBackgroundResource(R.color.container_background)
                        text = match?.teamA
                    }
                    lineupContentView.findViewById<TextView>(R.id.tabTeamB).apply {
                        text = match?.teamB
                    }

                    lineupContentView.findViewById<TextView>(R.id.tabTeamA).apply {
                        setBackgroundResource(R.drawable.container_topright_background)
                        setOnClickListener {
                            lineupContentView.findViewById<TextView>(R.id.tabTeamA).apply {
                                setBackgroundResource(R.drawable.container_topright_background)
                            }
                            lineupContentView.findViewById<TextView>(R.id.tabTeamB).apply {
                                setBackgroundColor(android.R.color.transparent)
                            }
                            lineupType = LineupType.LEFT
                            summary?.let { loadLineup(it) }
                        }
                    }
                    lineupContentView.findViewById<TextView>(R.id.tabTeamB).apply {
                        setOnClickListener {
                            lineupContentView.findViewById<TextView>(R.id.tabTeamA).apply {
                                setBackgroundColor(android.R.color.transparent)
                            }
                            lineupContentView.findViewById<TextView>(R.id.tabTeamB).apply {
                                setBackgroundResource(R.drawable.container_topleft_background)
                            }
                            lineupType = LineupType.RIGHT
                            summary?.let { loadLineup(it) }
                        }
                    }

                    // The adapter is attached once, on first inflation. Later rebuilds only change
                    // its rows.
                    lineupContentView.findViewById<RecyclerView>(R.id.rvLineup).apply {
                        layoutManager = LinearLayoutManager(
                                this@MatchDetailActivity, LinearLayoutManager.VERTICAL, false
                        )

                        adapter = lineupAdapter
                    }
                }
            }

            // Upcoming stats is a full-screen list in its own outer layout, so there is no
            // matchContentLayout step. Only the first visit attaches the adapter and click
            // listener.
            MatchScreen.UPCOMING_STATS -> {
                loadDefaultHeader(screen)

                // The list itself is the scrolling view that drives the toolbar.
                scrollView = content!!.findViewById<RecyclerView>(R.id.rvUpcomingStats)

                if (!initializedRvUpcomingStats) {
                    initializedRvUpcomingStats = true

                    content!!.findViewById<RecyclerView>(R.id.rvUpcomingStats).apply {
                        layoutManager = LinearLayoutManager(
                                this@MatchDetailActivity, LinearLayoutManager.VERTICAL, false
                        )

                        adapter = upcomingStatsAdapter

                        // Clicks reported with NO_POSITION carry a screen ordinal in code, which
                        // fromOrdinal turns into a tab. For example, code 4 opens TABLE.
                        upcomingStatsAdapter.setItemClickListener { _, position, code ->
                            if (position == RecyclerView.NO_POSITION) {
                                loadScreen(MatchScreen.fromOrdinal(code))
                            }
                        }
                    }
                }
            }

            // League table tab: league name and logo plus the standings list from tableAdapter.
            MatchScreen.TABLE -> {
                loadDefaultHeader(screen)

                content!!.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()

                contentTable?.let {
                    content!!.findViewById<FrameLayout>(R.id.matchContentLayout).addView(it)
                    scrollView = content!!.findViewById<NestedScrollView>(R.id.scrollView)
                } ?: run {
                    val tableContentView = LayoutInflater.from(this).inflate(
                            R.layout.fragment_match_upcoming_table,
                            content!!.findViewById(R.id.matchContentLayout),
                            false
                    )
                    content!!.findViewById<FrameLayout>(R.id.matchContentLayout).addView(tableContentView)
                    contentTable = tableContentView

                    scrollView = content!!.findViewById<NestedScrollView>(R.id.scrollView)

                    tableContentView.findViewById<TextView>(R.id.tvLeague).apply {
                        text = match?.tournamentName
                    }

                    Glide.with(this)
                            .load(match?.tournamentImage)
                            .apply(
                                    RequestOptions()
                                            .centerInside()
                                            .placeholder(android.R.color.transparent)
                            )
                            .into(tableContentView.findViewById<ImageView>(R.id.ivLeague))

                    tableContentView.findViewById<RecyclerView>(R.id.rvTable).apply {
                        layoutManager = LinearLayoutManager(
                                this@MatchDetailActivity, LinearLayoutManager.VERTICAL, false
                        )
                        adapter = tableAdapter
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Builds tabs for live and closed matches with the same cache-or-inflate pattern as the
     * upcoming branch. Live ticker and highlights use their full-screen lists, and TABLE or
     * UPCOMING_STATS draw nothing here.
     */
    private fun loadScreenForPast(screen: MatchScreen) {
        when (screen) {
            MatchScreen.OVERVIEW -> {
                loadDefaultHeader(screen)

                // loadDefaultHeader always assigns content before it can return, so the non-null
                // assertion holds after that call.
                val content = this.content!!
                content.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()

                if (contentTimeline != null) {
                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentTimeline)
                    scrollView = content.findViewById(R.id.scrollView)
                } else {
                    // First visit: inflate the past overview, whose list shows the prediction and
                    // timeline rows built in the summary observer.
                    contentTimeline = LayoutInflater.from(this).inflate(R.layout.fragment_match_past_overview,  content.findViewById<FrameLayout>(R.id.matchContentLayout), false)
                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentTimeline)
                    scrollView = content.findViewById(R.id.scrollView)

                    contentTimeline!!.findViewById<RecyclerView>(R.id.rvOverview).apply {
                        layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                        adapter = pastOverviewAdapter

                        // A click with NO_POSITION is taken as the follow action. Its result comes
                        // back through followSuccess.
                        pastOverviewAdapter.setItemClickListener { item, position, code ->
                            if (position == RecyclerView.NO_POSITION) {
                                viewModel.followMatch()
                            }
                        }
                    }
                }
            }

            MatchScreen.LINEUP -> {
                loadDefaultHeader(screen)

                val content = this.content!!
                content.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()

                if (contentLineup != null) {
                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentLineup)
                    scrollView = content.findViewById(R.id.scrollView)
                } else {
                    // Unlike the upcoming branch, lineupEmpty is not consulted here and the
                    // content part is always shown.
                    contentLineup = LayoutInflater.from(this).inflate(R.layout.fragment_match_upcoming_lineup, content.findViewById<FrameLayout>(R.id.matchContentLayout), false)

                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentLineup)
                    scrollView = content.findViewById(R.id.scrollView)

                    contentLineup!!.apply {
                        findViewById<TextView>(R.id.tabTeamA).setBackgroundResource(R.color.container_background)
                        findViewById<TextView>(R.id.tabTeamA).text = match?.teamA
                        findViewById<TextView>(R.id.tabTeamB).text = match?.teamB

                        findViewById<ConstraintLayout>(R.id.clContent).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.GONE

                        findViewById<TextView>(R.id.tabTeamA).setBackgroundResource(R.drawable.container_topright_background)
                        // The team tabs switch the highlighted background, set lineupType and
                        // rebuild the rows from the stored summary.
                        findViewById<TextView>(R.id.tabTeamA).setOnClickListener {
                            findViewById<TextView>(R.id.tabTeamA).setBackgroundResource(R.drawable.container_topright_background)
                            findViewById<TextView>(R.id.tabTeamB).setBackgroundColor(Color.TRANSPARENT)

                            lineupType = LineupType.LEFT

                            summary?.let {
                                loadLineup(it)
                            }
                        }

                        findViewById<TextView>(R.id.tabTeamB).setOnClickListener {
                            findViewById<TextView>(R.id.tabTeamA).setBackgroundColor(Color.TRANSPARENT)
                            findViewById<TextView>(R.id.tabTeamB).setBackgroundResource(R.drawable.container_topleft_background)

                            lineupType = LineupType.RIGHT

                            summary?.let {
                                loadLineup(it)
                            }
                        }

                        findViewById<RecyclerView>(R.id.rvLineup).apply {
                            layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                            adapter = lineupAdapter
                        }
                    }
                }
            }

            // Past stats tab: a list fed by statsAdapter, inflated once and re-added on later
            // visits.
            MatchScreen.PAST_STATS -> {
                loadDefaultHeader(screen)

                val content = this.content!!
                content.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()

                if (contentPastStats != null) {
                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentPastStats)
                    scrollView = content.findViewById(R.id.scrollView)

                } else {
                    contentPastStats = LayoutInflater.from(this).inflate(R.layout.fragment_match_past_stats, content.findViewById<FrameLayout>(R.id.matchContentLayout), false)

                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentPastStats)
                    scrollView = content.findViewById(R.id.scrollView)

                    contentPastStats!!.findViewById<RecyclerView>(R.id.rvStats).apply {
                        layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                        adapter = statsAdapter
                    }
                }
            }

            // Full-screen live ticker list, wired on first visit like the upcoming stats list.
            MatchScreen.LIVE_TICKER -> {
                loadDefaultHeader(screen)

                val content = this.content!!
                scrollView = content.findViewById(R.id.rvLiveTicker)

                if (!initializedRvLiveTicker) {
                    initializedRvLiveTicker = true

                    content.findViewById<RecyclerView>(R.id.rvLiveTicker).apply {
                        layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                        adapter = liveTickerAdapter

                        // NO_POSITION clicks carry a screen ordinal, which is used to switch tabs.
                        liveTickerAdapter.setItemClickListener { item, position, code ->
                            if (position == RecyclerView.NO_POSITION) {
                                loadScreen(MatchScreen.fromOrdinal(code))
                            }
                        }
                    }
                }
            }

            // Full-screen highlights list. The highlights observer may open it automatically for a
            // requested highlight.
            MatchScreen.HIGHLIGHTS -> {
                loadDefaultHeader(screen)

                val content = this.content!!
                scrollView = content.findViewById(R.id.rvHighlights)

                if (!initializedRvHighlights) {
                    this.initializedRvHighlights = true

                    content.findViewById<RecyclerView>(R.id.rvHighlights).apply {
                        layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                        adapter = highlightsAdapter

                        // Clicks on a row open the highlight's embed in WebPlayerActivity.
                        // NO_POSITION clicks switch tabs by ordinal.
                        highlightsAdapter.setItemClickListener { item, position, code ->
                            if (position == RecyclerView.NO_POSITION) {
                                loadScreen(MatchScreen.fromOrdinal(code))
                            } else {
                                when (item) {
                                    is MatchHighlightDataItem -> {
                                        // Only rows with a highlight can be played; others ignore
                                        // the click.
                                        if (item.highlight != null) {
                                            WebPlayerActivity.start(this@MatchDetailActivity, item.highlight!!.embed)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Clears the timer fields after the base class has finished. The subscriptions themselves were
     * registered with mDisposable.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer = null
        updateDataTimer = null

    }
}
