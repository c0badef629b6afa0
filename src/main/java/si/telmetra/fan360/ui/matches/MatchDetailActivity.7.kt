package si.telmetra.fan360.ui.matches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.jetbrains.anko.intentFor
import si.telmetra.fan360.R
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.chat.ChatActivity
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.LineupType
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary

class MatchDetailActivity : BaseActivity() {
    private var match: MatchItem? = null
    private var summary: MatchSummary? = null

    private var lineupEmpty: Boolean? = null

    private var scrollView: View? = null
    private var content: View? = null
    private var contentOverview: View? = null
    private var contentLineup: View? = null
    private var contentTable: View? = null

    private var lineupType: LineupType = LineupType.LEFT

    private var initializedRvUpcomingStats = false
    private var displayAd = false

    private val upcomingStatsAdapter = MatchUpcomingStatsAdapter()
    private val lineupAdapter = LineupAdapter()
    private val tableAdapter = MatchTableAdapter()

    companion object {
        fun start(context: Context, match: MatchItem) {
            val intent = context.intentFor<MatchDetailActivity>()
            intent.putExtra("ui.match.MatchDetailActivity_matchExtra", match)
            context.startActivity(intent)
        }
    }

    /**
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
             * Any id without a matching ordinal, including negative ones, opens OVERVIEW instead
             * of failing.
             */
            fun fromOrdinal(id: Int) = values().firstOrNull { it.ordinal == id } ?: OVERVIEW
        }
    }

    private fun loadScreenForUpcoming(screen: MatchScreen) {
        when (screen) {
            MatchScreen.OVERVIEW -> {
                loadDefaultHeader(screen)

                // The container holds one tab's content at a time; it is emptied before the cached
                // or newly inflated view is attached, since a view may have only one parent.
                content!!.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()
                // A cached overview is reattached as is, so the texts, countdown and prediction
                // state set below are only computed on the first visit and are not refreshed on
                // later ones.
                contentOverview?.let {
                    content!!.findViewById<FrameLayout>(R.id.matchContentLayout).addView(it)
                    // scrollView is looked up again after every swap so it points at the
                    // NestedScrollView inside whichever tab is currently attached.
                    scrollView = content!!.findViewById<NestedScrollView>(R.id.scrollView)
                } ?: run {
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
                    val diff = getTimeDiff()

                    // A difference of zero or less means kick-off has passed.
                    if (diff <= 0) {
                        alreadyStarted = true
                    }

                    // Predictions close 15 minutes before kick-off
                    if (diff <= 15 * 60) {
                        preContentView.findViewById<ConstraintLayout>(R.id.clWhoWin).visibility = View.GONE
                    } else {
                        // The summary block shows either when a prediction was already chosen or
                        // when the match has not started; when match is null the else branch below
                        // would dereference currentMatch, so that case is routed here instead.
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

                            val percentA = summary?.percentA ?: 0
                            val percentB = summary?.percentB ?: 0
                            // The draw share is whatever remains after both teams, e.g. A=45 and
                            // B=30 give X=25; with no summary both default to 0 and X becomes 100.
                            val percentX = 100 - percentA - percentB

                            // A team is named only on a strict majority over both others; any tie
                            // at the top, e.g. 40/40/20, falls through to the draw text.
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

                            // The three bars share one LinearLayout and split its width by weight,
                            // so the weights act as the percentages directly, e.g. 45/25/30 gives
                            // 45%, 25% and 30% of the row.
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

                    preContentView.findViewById<LinearLayout>(R.id.llPredictA).apply {
                        setOnClickListener { viewModel.savePrediction("home") }
                    }

                    preContentView.findViewById<LinearLayout>(R.id.llPredictDraw).apply {
                        setOnClickListener { viewModel.savePrediction("draw") }
                    }

                    preContentView.findViewById<LinearLayout>(R.id.llPredictB).apply {
                        setOnClickListener { viewModel.savePrediction("away") }
                    }

                    preContentView.findViewById<LinearLayout>(R.id.btnShare).apply {
                        setOnClickListener {
                            viewModel.generateSharePredictionImage()
                        }
                    }

                    preContentView.findViewById<LinearLayout>(R.id.llFollow).apply {
                        setOnClickListener {
                            viewModel.followMatch()
                        }
                    }

                    // A missing or empty stored token counts as logged out, which hides the follow
                    // control.
                    val isLoggedIn = !getPrefs().getString("USER_TOKEN", "").isNullOrEmpty()
                    if (match == null || !isLoggedIn) {
                        preContentView.findViewById<LinearLayout>(R.id.llFollow).visibility = View.GONE
                    } else {
                        // Following is offered only when neither team is already followed and the
                        // match is not closed.
                        preContentView.findViewById<LinearLayout>(R.id.llFollow).visibility = if (match!!.followsTeamA || match!!.followsTeamB || summary?.status == MatchStatus.CLOSED) View.GONE else View.VISIBLE
                        // The label names both teams, one team, or is hidden, depending on which
                        // follow flags are set.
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

                    preContentView.findViewById<LinearLayout>(R.id.llJoinChat).apply {
                        setOnClickListener {
                            ChatActivity.start(this@MatchDetailActivity)
                        }
                    }

                    // The ad request is made once, when the overview is first inflated;
                    // reattaching the cached view does not request a new ad.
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

                    // With an empty lineup the method returns here, so the tab buttons and the
                    // RecyclerView below are never set up for this cached view; lineupEmpty still
                    // null counts as not empty.
                    if (lineupEmpty == true) {
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clContent).visibility = View.GONE
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.VISIBLE
                        return
                    } else {
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clEmpty).visibility = View.GONE
                        lineupContentView.findViewById<ConstraintLayout>(R.id.clContent).visibility = View.VISIBLE
                    }

                    // Tab A starts out as the selected tab, matching the initial lineupType of
                    // LEFT.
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
                            // Switching tabs records the side first, because loadLineup reads
                            // lineupType to choose which team to show.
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

                    lineupContentView.findViewById<RecyclerView>(R.id.rvLineup).apply {
                        layoutManager = LinearLayoutManager(
                                this@MatchDetailActivity, LinearLayoutManager.VERTICAL, false
                        )

                        adapter = lineupAdapter
                    }
                }
            }

            MatchScreen.UPCOMING_STATS -> {
                loadDefaultHeader(screen)

                // The upcoming-stats list lives in content itself rather than in the swapped
                // container, so its RecyclerView serves as the scroll target directly.
                scrollView = content!!.findViewById<RecyclerView>(R.id.rvUpcomingStats)

                // The layout manager, adapter and click listener are attached only once, because
                // the RecyclerView persists across tab switches.
                if (!initializedRvUpcomingStats) {
                    initializedRvUpcomingStats = true

                    content!!.findViewById<RecyclerView>(R.id.rvUpcomingStats).apply {
                        layoutManager = LinearLayoutManager(
                                this@MatchDetailActivity, LinearLayoutManager.VERTICAL, false
                        )

                        adapter = upcomingStatsAdapter

                        upcomingStatsAdapter.setItemClickListener { _, id, itemId ->
                            if (id == -1) {
                                loadScreen(MatchScreen.fromOrdinal(itemId))
                            }
                        }
                    }
                }
            }

            MatchScreen.TABLE -> {
                loadDefaultHeader(screen)

                content!!.findViewById<FrameLayout>(R.id.matchContentLayout).removeAllViews()

                // The table tab is cached the same way as overview and lineup, so league name and
                // logo are set only on the first inflate.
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

}
