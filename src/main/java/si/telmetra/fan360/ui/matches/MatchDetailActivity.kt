package si.telmetra.fan360.ui.matches

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.internals.AnkoInternals
import si.telmetra.fan360.R
import si.telmetra.fan360.network.Highlight
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.LineupType
import si.telmetra.fan360.ui.matches.models.MatchSummary

class MatchDetailActivity : BaseActivity() {
    companion object {
        /**
         * Extra keys are shared with whatever builds intents for this screen, so renaming one
         * breaks callers that still use the old string.
         */
        const val IS_NOTIFICATION_EXTRA = "ui.match.MatchDetailActivity_isNotificationExtra"
        const val MATCH_EXTRA = "ui.match.MatchDetailActivity_matchExtra"
        const val HIGHLIGHT_EXTRA = "ui.match.MatchDetailActivity_highlightExtra"

        fun start(context: Context, match: MatchItem) {
            // No extra pairs are passed here; the match is attached separately below.
            val intent: Intent = AnkoInternals.createIntent(context, MatchDetailActivity::class.java, arrayOf())
            // The cast picks the Parcelable overload of putExtra, so the match must be read back
            // as a Parcelable under MATCH_EXTRA.
            intent.putExtra(MATCH_EXTRA, match as Parcelable)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: MatchDetailViewModel
    /**
     * Starts as the header layout and is expected to track whichever content layout is currently
     * shown.
     */
    private var currentLayoutId: Int = R.layout.view_match_header

    private lateinit var staticHeaderContent: View
    private lateinit var contentOverview: View
    private lateinit var contentLineup: View
    private lateinit var contentTimeline: View
    private lateinit var contentUpcomingStats: View
    private lateinit var contentPastStats: View
    private lateinit var contentTable: View
    private lateinit var contentLiveTicker: View
    private lateinit var contentHighlights: View
    private lateinit var content: View
    private lateinit var scrollView: View
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Kept so the subscriptions can be disposed; null means none is running.
     */
    private var timer: Disposable? = null
    private var updateDataTimer: Disposable? = null
    private var match: MatchItem? = null
    private var highlights: List<Highlight>? = null
    private var highlightId: Int? = null
    private var lineupType: LineupType = LineupType.LEFT
    private var displayAd: Boolean = false
    private var didInitData:Boolean = false
    private var matchId: String? = null

    private var summary: MatchSummary? = null
    /**
     * Starts on OVERVIEW, the same screen fromOrdinal falls back to.
     */
    private var screen: MatchScreen = MatchScreen.OVERVIEW
    private var toolbarBackgroundTransparent: Boolean = true
    private val upcomingStatsAdapter: MatchUpcomingStatsAdapter = MatchUpcomingStatsAdapter()
    private val lineupAdapter: LineupAdapter = LineupAdapter()
    private val tableAdapter: MatchTableAdapter = MatchTableAdapter()
    private val pastOverivewAdapter: MatchPastOverviewAdapter = MatchPastOverviewAdapter()
    private val liveTickerAdapter: MatchLiveTickerAdapter = MatchLiveTickerAdapter()
    private val highlightsAdapter: MatchHighlightsAdapter = MatchHighlightsAdapter()
    private val statsAdapter: MatchStatsAdapter = MatchStatsAdapter()

    /**
     * These flags record whether each list has been set up, so setup runs only once.
     */
    private var initializedRvUpcomingStats:Boolean = false
    private var initializedRvLiveTicker:Boolean = false
    private var initializedRvHighlights:Boolean = false
    /**
     * Null means the lineup has not been checked yet; false and true are known results.
     */
    private var lineupEmpty:Boolean? = null


    enum class MatchScreen {
        OVERVIEW,
        LINEUP,
        UPCOMING_STATS,
        PAST_STATS,
        TABLE,
        LIVE_TICKER,
        HIGHLIGHTS;

        companion object {
            // Falls back to OVERVIEW when no screen has the given ordinal.
            fun fromOrdinal(ordinal: Int): MatchScreen {
                // Returns OVERVIEW for an unknown ordinal instead of throwing, so a stale or
                // out-of-range stored value (e.g. 7 or -1) still opens a valid screen.
                return values().firstOrNull { it.ordinal == ordinal } ?: OVERVIEW
            }
        }
    }


}
