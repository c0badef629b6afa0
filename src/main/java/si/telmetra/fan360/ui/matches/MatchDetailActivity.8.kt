package si.telmetra.fan360.ui.matches

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import si.telmetra.fan360.R
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.LineupType
import si.telmetra.fan360.ui.matches.models.MatchSummary
import si.telmetra.fan360.ui.videos.WebPlayerActivity

/**
 * Detail screen for one match; each tab swaps an inflated layout into matchContentLayout, and
 * inflated tab views are cached in fields so switching back reuses them instead of inflating
 * again.
 */
class MatchDetailActivity : BaseActivity() {

    enum class MatchScreen {
        OVERVIEW, LINEUP, UPCOMING_STATS, PAST_STATS, TABLE, LIVE_TICKER, HIGHLIGHTS;

        companion object {
            // Falls back to OVERVIEW for an unknown ordinal
            fun fromOrdinal(ordinal: Int): MatchScreen {
                for (screen in MatchScreen.values()) {
                    if (screen.ordinal == ordinal) return screen
                }
                return OVERVIEW
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_match

    private var content: View? = null
    private var contentLineup: View? = null
    private var contentPastStats: View? = null
    private var contentTimeline: View? = null

    private var match: MatchItem? = null
    private var scrollView: View? = null
    private var summary: MatchSummary? = null

    private var updateDataTimer: Disposable? = null
    private var timer: Disposable? = null

    private var initializedRvLiveTicker: Boolean = false
    private var initializedRvHighlights: Boolean = false

    private var lineupType = LineupType.LEFT
    private var screen = MatchScreen.OVERVIEW

    private val lineupAdapter = LineupAdapter()
    private val pastOverivewAdapter = MatchPastOverviewAdapter()
    private val liveTickerAdapter = MatchLiveTickerAdapter()
    private val highlightsAdapter = MatchHighlightsAdapter()
    private val statsAdapter = MatchStatsAdapter()

    /**
     * Shows the given tab for a finished match; requires content to be set, otherwise the !!
     * throws.
     */
    private fun loadScreenForPast(screen: MatchScreen) {
        when (screen) {
            MatchScreen.OVERVIEW -> {
                loadDefaultHeader(screen)

                val content = this.content!!
                // Cleared first because a View can have only one parent; adding the cached tab
                // view while it is still attached would throw.
                content.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()

                if (contentTimeline != null) {
                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentTimeline)
                    // Looked up again after every swap so scrollView refers to the scroll
                    // container of the view now shown.
                    scrollView = content.findViewById(R.id.scrollView)
                } else {
                    // Inflated with the container as parent but attachToRoot false, so layout
                    // params come from the FrameLayout while the view is added explicitly on the
                    // next line and can be re-added later from the cache.
                    contentTimeline = LayoutInflater.from(this).inflate(R.layout.fragment_match_past_overview,  content.findViewById<FrameLayout>(R.id.matchContentLayout), false)
                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentTimeline)
                    scrollView = content.findViewById(R.id.scrollView)

                    contentTimeline!!.findViewById<RecyclerView>(R.id.rvOverview).apply {
                        layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                        adapter = pastOverivewAdapter

                        // A click with NO_POSITION is not a row click; here it is taken as the
                        // request to follow the match.
                        pastOverivewAdapter.setItemClickListener { item, position, code ->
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
                    contentLineup = LayoutInflater.from(this).inflate(R.layout.fragment_match_upcoming_lineup, content.findViewById<FrameLayout>(R.id.matchContentLayout), false)

                    content.findViewById<FrameLayout>(R.id.matchContentLayout).addView(contentLineup)
                    scrollView = content.findViewById(R.id.scrollView)

                    contentLineup!!.apply {
                        // This background is overwritten a few lines below, so tab A starts with
                        // the top-right drawable and tab B with no background.
                        findViewById<TextView>(R.id.tabTeamA).setBackgroundResource(R.color.container_background)
                        findViewById<TextView>(R.id.tabTeamA).text = match?.teamA
                        findViewById<TextView>(R.id.tabTeamB).text = match?.teamB

                        findViewById<ConstraintLayout>(R.id.clContent).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.GONE

                        findViewById<TextView>(R.id.tabTeamA).setBackgroundResource(R.drawable.container_topright_background)
                        findViewById<TextView>(R.id.tabTeamA).setOnClickListener {
                            findViewById<TextView>(R.id.tabTeamA).setBackgroundResource(R.drawable.container_topright_background)
                            findViewById<TextView>(R.id.tabTeamB).setBackgroundColor(Color.TRANSPARENT)

                            // The chosen side is stored so a later loadLineup, including one
                            // triggered by new data, shows the same team.
                            lineupType = LineupType.LEFT

                            // Before a summary has arrived the tab only changes its highlight; the
                            // list is filled when data loads.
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

            MatchScreen.LIVE_TICKER -> {
                loadDefaultHeader(screen)

                val content = this.content!!
                // Live ticker and highlights are not swapped into matchContentLayout; their
                // RecyclerView is looked up directly in content and becomes the scroll target
                // itself.
                scrollView = content.findViewById(R.id.rvLiveTicker)

                // The flag keeps the layout manager, adapter and click listener from being set
                // again each time the tab is reopened.
                if (!initializedRvLiveTicker) {
                    initializedRvLiveTicker = true

                    content.findViewById<RecyclerView>(R.id.rvLiveTicker).apply {
                        layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                        adapter = liveTickerAdapter

                        liveTickerAdapter.setItemClickListener { item, position, code ->
                            if (position == RecyclerView.NO_POSITION) {
                                // The adapter signals a request to switch tab by reporting
                                // NO_POSITION and passing the target screen's ordinal as code; an
                                // unknown ordinal lands on OVERVIEW.
                                loadScreen(MatchScreen.fromOrdinal(code))
                            }
                        }
                    }
                }
            }

            MatchScreen.HIGHLIGHTS -> {
                loadDefaultHeader(screen)

                val content = this.content!!
                scrollView = content.findViewById(R.id.rvHighlights)

                if (!initializedRvHighlights) {
                    this.initializedRvHighlights = true

                    content.findViewById<RecyclerView>(R.id.rvHighlights).apply {
                        layoutManager = LinearLayoutManager(this@MatchDetailActivity, RecyclerView.VERTICAL, false)
                        adapter = highlightsAdapter

                        highlightsAdapter.setItemClickListener { item, position, code ->
                            if (position == RecyclerView.NO_POSITION) {
                                // Same convention as the live ticker: NO_POSITION means code
                                // carries a screen ordinal rather than an item click.
                                loadScreen(MatchScreen.fromOrdinal(code))
                            } else {
                                when (item) {
                                    is MatchHighlightDataItem -> {
                                        val highlightItem = item
                                        // Only highlights with a table row can be played; others
                                        // ignore the click.
                                        if (highlightItem.tableRow != null) {
                                            WebPlayerActivity.start(this@MatchDetailActivity, highlightItem.tableRow!!.embed)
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

    override fun onDestroy() {
        super.onDestroy()
        // Only the references are dropped here; nothing in this method disposes the subscriptions.
        timer = null
        updateDataTimer = null

    }

    companion object {
        fun start(context: Context, match: MatchItem) {
            val intent = Intent(context, MatchDetailActivity::class.java)
            // The cast selects the Parcelable putExtra overload; the key string must match the one
            // used when the match is read back from the intent.
            intent.putExtra("ui.match.MatchDetailActivity_matchExtra", match as Parcelable)
            context.startActivity(intent)
        }
    }
}
