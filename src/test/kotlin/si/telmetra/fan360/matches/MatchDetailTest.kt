/*
 * Drives MatchDetailActivity under Robolectric against the stub API server that setUp starts
 * before every test, covering the header, the pills each match status offers, the tabs,
 * predictions, follow, share, ads, failed loads and the live reload timer. A test either opens a
 * match the way the list does, where open fetches a MatchItem and catches the intent start() fires
 * from host, or builds a notification intent by hand; launch then waits until the pill bar or the
 * error view shows. Expected values are read back from the same API, so assertions follow the
 * server's data. Every launched controller is kept in screens for tearDown, which shuts them down,
 * resets the RxJava plugins and fails the test if any error reached the handler.
 */
package si.telmetra.fan360.matches

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import fan360.stub.ApiServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import si.telmetra.fan360.R
import si.telmetra.fan360.TestSupport
import si.telmetra.fan360.ui.chat.ChatActivity
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.MatchDetailActivity
import si.telmetra.fan360.ui.matches.MatchDetailViewModel
import si.telmetra.fan360.ui.matches.MatchPastOverviewAdapter
import si.telmetra.fan360.ui.matches.MatchPastOverviewDataItem
import si.telmetra.fan360.ui.videos.WebPlayerActivity
import java.util.concurrent.TimeUnit

/** Match detail against the stub server: 41018 starts in 150 min, 41016 is live, 41013 is closed. */
@RunWith(RobolectricTestRunner::class)
class MatchDetailTest {

    /**
     * A getter rather than a stored value, so each use calls TestSupport.fanService() again.
     */
    private val api get() = TestSupport.fanService()
    /**
     * Only a context to call MatchDetailActivity.start from; its shadow then hands back the intent
     * that start fired.
     */
    private val host by lazy { Robolectric.setupActivity(Activity::class.java) }

    /** Errors that RxJava would only print, such as an exception thrown inside a LiveData observer. */
    private val errors = mutableListOf<Throwable>()
    /**
     * Filled by launch, so tearDown can take each screen through pause, stop and destroy, whether
     * its test passed or not.
     */
    private val screens = mutableListOf<ActivityController<MatchDetailActivity>>()

    @Before
    fun setUp() {
        TestSupport.startServer()
        // Installed after the server starts; collects instead of printing, so tearDown can fail
        // the test on errors that would otherwise pass unseen.
        RxJavaPlugins.setErrorHandler { errors += it }
    }

    @After
    fun tearDown() {
        // Runs while the collecting handler is still installed, so an error raised while a screen
        // shuts down still lands in errors.
        screens.forEach { it.pause().stop().destroy() }   // stops their timers
        RxJavaPlugins.reset()
        // Comparing against an empty list makes a failure print the collected throwables
        // themselves.
        assertEquals(emptyList<Throwable>(), errors)
    }

    /** Opens the match as the matches list does (MatchItem extra) and waits for its summary. */
    private fun open(srId: String): MatchDetailActivity {
        // start only records the intent on host; nothing runs until launch builds the activity
        // from it.
        MatchDetailActivity.start(host, api.getMatchBasic(srId).blockingGet().match)
        return launch(shadowOf(host).nextStartedActivity)
    }

    /**
     * Waiting for matchError as well lets tests of failed loads return with the error screen
     * instead of waiting for pills that never show.
     */
    private fun launch(intent: Intent, untilShown: Int = R.id.hsPills): MatchDetailActivity {
        val a = Robolectric.buildActivity(MatchDetailActivity::class.java, intent).also { screens += it }.setup().get()
        TestSupport.waitUntil { shown(a, untilShown) || shown(a, R.id.matchError) }
        return a
    }

    /**
     * False when the id is not in the layout; isShown also needs every ancestor to be visible.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id)?.isShown == true
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    /**
     * The always-true wait is there only for the work waitUntil lets run before its first check,
     * so the click's effects settle before the caller asserts.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { TestSupport.waitUntil { true } }
    /**
     * Only children the RecyclerView has laid out, in screen order, so index 0 is the first
     * attached row and not necessarily adapter position 0.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    /**
     * Asking the activity's own ViewModelProvider with its factory returns the instance the screen
     * already holds, so tests can read and set its LiveData.
     */
    private fun viewModel(a: MatchDetailActivity) = ViewModelProvider(a, a.viewModelFactory)[MatchDetailViewModel::class.java]
    /**
     * The fixed order here is the order asserted, independent of layout order; entry names make a
     * failed assertion readable.
     */
    private fun pills(a: Activity) = listOf(R.id.pillOverview, R.id.pillLineup, R.id.pillStats, R.id.pillTable, R.id.pillTicker, R.id.pillHighlights)
            .filter { shown(a, it) }.map { a.resources.getResourceEntryName(it) }
    private fun str(id: Int, vararg args: Any) = TestSupport.app.getString(id, *args)

    @Test
    fun opensFromANotificationLogsItAndCountsDown() {
        TestSupport.logIn()
        val a = launch(Intent(TestSupport.app, MatchDetailActivity::class.java)
                .putExtra("ui.match.MatchDetailActivity_matchExtra", "sr:match:41018")
                .putExtra("ui.match.MatchDetailActivity_isNotificationExtra", true))
        assertEquals("Real Madrid", text(a, R.id.tvTeamA))
        // The server handle is a private field of TestSupport, read by reflection to inspect the
        // store directly.
        val server = TestSupport::class.java.getDeclaredField("server").apply { isAccessible = true }.get(TestSupport) as ApiServer
        // User "1" must record an OPEN event of type MATCH for this id, which the screen sends
        // because of the notification extra.
        TestSupport.waitUntil { server.store.users["1"]!!.notificationEvents.any { it["Action"] == "OPEN" && it["Type"] == "MATCH" && it["ItemId"] == "sr:match:41018" } }
        val countdown = text(a, R.id.tvCountdown)
        // The countdown text must change within the given 5000 limit, proving its timer ticks.
        TestSupport.waitUntil(5000) { text(a, R.id.tvCountdown) != countdown }
    }

    @Test
    fun aHighlightNotificationOpensTheHighlights() {
        // Here matchExtra carries a bare id string instead of a MatchItem, and highlightExtra
        // names the second highlight; launch waits for rvHighlights instead of the pills.
        val a = launch(Intent(TestSupport.app, MatchDetailActivity::class.java)
                .putExtra("ui.match.MatchDetailActivity_matchExtra", "sr:match:41013")
                .putExtra("ui.match.MatchDetailActivity_isNotificationExtra", true)
                .putExtra("ui.match.MatchDetailActivity_highlightExtra", api.getMatchHighlights("sr:match:41013").blockingGet().highlights[1].id),
                R.id.rvHighlights)
        assertTrue(shown(a, R.id.rvHighlights))
    }

    @Test
    fun headerShowsTheMatchAndPillsSwitchTabs() {
        val a = open("sr:match:41013")
        assertEquals(listOf("Premier League", "Arsenal", "Liverpool", "1 : 3"), listOf(R.id.tvLeague, R.id.tvTeamA, R.id.tvTeamB, R.id.tvScore).map { text(a, it) })
        click(a, R.id.pillLineup)
        assertTrue(shown(a, R.id.rvLineup))
        click(a, R.id.pillOverview)
        assertTrue(shown(a, R.id.rvOverview))
    }

    @Test
    fun eachStatusOffersItsTabs() {
        val upcoming = open("sr:match:41018")
        // An upcoming match gets Table but neither Ticker nor Highlights, and shows its kickoff
        // time and date instead of a score.
        assertEquals(listOf("pillOverview", "pillLineup", "pillStats", "pillTable"), pills(upcoming))
        assertTrue(shown(upcoming, R.id.tvTime) && shown(upcoming, R.id.tvDate) && !shown(upcoming, R.id.tvScore))
        click(upcoming, R.id.pillStats)
        // The upcoming stats list takes the screen and hides the pill bar.
        assertTrue(shown(upcoming, R.id.rvUpcomingStats) && !shown(upcoming, R.id.hsPills))
        for (srId in listOf("sr:match:41016", "sr:match:41013")) {
            val past = open(srId)
            // The live 41016 and closed 41013 share the same five pills, with Ticker and
            // Highlights instead of Table.
            assertEquals(listOf("pillOverview", "pillLineup", "pillStats", "pillTicker", "pillHighlights"), pills(past))
            click(past, R.id.pillStats)
            assertTrue(shown(past, R.id.rvStats))
        }
    }

    @Test
    fun predictingShowsTheNewPercentages() {
        TestSupport.logIn()
        val a = open("sr:match:41021")
        val summary = api.getMatchSummary("sr:match:41021").blockingGet()
        assertEquals(summary.stadiumName, text(a, R.id.tvStadium))
        assertTrue(shown(a, R.id.llPredictionBefore))
        // Predicting A should be saved as "home" on the server, checked below with a fresh
        // summary.
        click(a, R.id.llPredictA)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == str(R.string.prediction_success) }
        val saved = api.getMatchSummary("sr:match:41021").blockingGet()
        assertEquals("home", saved.chosenTeam)
        assertTrue(shown(a, R.id.llPredictionAfter) && !shown(a, R.id.llPredictionBefore))
        // The draw share is the remainder, so percentA 45 and percentB 30 give "45%", "25%",
        // "30%".
        assertEquals(listOf("${saved.percentA}%", "${100 - saved.percentA!! - saved.percentB!!}%", "${saved.percentB}%"),
                listOf(R.id.tvValueA, R.id.tvValueX, R.id.tvValueB).map { text(a, it) })
    }

    @Test
    fun predictionPercentagesFollowTheRule() {
        TestSupport.logIn()
        val a = open("sr:match:41020")   // the demo user predicted a draw
        val s = api.getMatchSummary("sr:match:41020").blockingGet()
        val (home, away) = s.percentA!! to s.percentB!!
        val draw = 100 - home - away
        assertEquals(listOf("$home%", "$draw%", "$away%"), listOf(R.id.tvValueA, R.id.tvValueX, R.id.tvValueB).map { text(a, it) })
        val m = api.getMatchBasic("sr:match:41020").blockingGet().match
        // A side wins only when it strictly beats both others; any tie at the top gives the draw
        // text, so home 40, away 40, draw 20 expects draw_will_win.
        val expected = when {
            home > away && home > draw -> str(R.string.team_will_win, m.teamA)
            away > home && away > draw -> str(R.string.team_will_win, m.teamB)
            else -> str(R.string.draw_will_win)
        }
        assertEquals(expected, text(a, R.id.tvTeamWillWin))
    }

    @Test
    fun shareSendsThePredictionLink() {
        TestSupport.logIn()
        val a = open("sr:match:41020")
        click(a, R.id.btnShare)
        var chooser: Intent? = null
        // nextStartedActivity hands each started intent out once, so the first one seen is
        // captured into chooser inside the wait.
        TestSupport.waitUntil { shadowOf(a).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT; its text must end with the
        // prediction and match query.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("&Prediction=0&MatchID=1020"))
    }

    @Test
    fun followAndUnfollowTheMatch() {
        TestSupport.logIn()
        val a = open("sr:match:41024")
        assertEquals(str(R.string.follow), text(a, R.id.tvFollow))
        click(a, R.id.llFollow)
        TestSupport.waitUntil { text(a, R.id.tvFollow) == str(R.string.unfollow) }
        // After each toggle the label and the server's followsMatch flag must both agree.
        assertTrue(api.getMatchBasic("sr:match:41024").blockingGet().match.followsMatch)
        click(a, R.id.llFollow)
        TestSupport.waitUntil { text(a, R.id.tvFollow) == str(R.string.follow) }
        assertTrue(!api.getMatchBasic("sr:match:41024").blockingGet().match.followsMatch)
    }

    @Test
    fun upcomingStatsShowFunFactsAndTheTableTabShowsStandings() {
        val a = open("sr:match:41018")
        val summary = api.getMatchSummary("sr:match:41018").blockingGet()
        click(a, R.id.pillStats)
        val facts = rows(a, R.id.rvUpcomingStats)
        // Row 0 of the upcoming stats list is the header with team names and its own pillTable;
        // row 1 holds the first fun fact.
        assertEquals("Real Madrid", text(facts[0], R.id.tvTeamA))
        assertEquals(summary.funFacts!![0], text(facts[1], R.id.tvFunFact))
        facts[0].findViewById<View>(R.id.pillTable).performClick()
        val team = api.getMatchStandings("sr:match:41018").blockingGet().standings.total[0].teamName
        // The table tab loads its standings on its own, so the wait lasts until a bound row names
        // the first team of the total standings.
        TestSupport.waitUntil { shown(a, R.id.rvTable) && rows(a, R.id.rvTable).any { it.findViewById<TextView>(R.id.tvTeamName)?.text?.toString() == team } }
    }

    @Test
    fun closedOverviewShowsTheTimeline() {
        val a = open("sr:match:41013")
        val rows = rows(a, R.id.rvOverview)
        // Row 0 holds the fans' prediction row, so the match_ended section is row 1 and the last
        // goal, an away event, is row 2.
        assertEquals(str(R.string.match_ended), text(rows[1], R.id.tvSectionTitle))
        assertEquals("84'", text(rows[2], R.id.tvMinute))
        val lastGoal = api.getMatchSummary("sr:match:41013").blockingGet().timeline!!.last { it.type == "score_change" }
        assertEquals(lastGoal.playerName, text(rows[2], R.id.tvRightName2))
        // That row's view, recycled for a home event, keeps no away names
        val list = a.findViewById<RecyclerView>(R.id.rvOverview)
        val adapter = list.adapter as MatchPastOverviewAdapter
        // An unchecked cast; rebinding that holder with the first home item shows whether binding
        // clears the away fields left by the previous event.
        val holder = list.findViewHolderForAdapterPosition(2) as FanViewHolder<MatchPastOverviewDataItem>
        adapter.onBindViewHolder(holder, adapter.items.indexOfFirst { it.data?.side == "home" })
        assertEquals("", text(holder.itemView, R.id.tvRightName1))
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.tvRightName2).visibility)
        // 41014 closed without a single prediction: no fans' row above the timeline
        assertEquals(str(R.string.match_ended), text(rows(open("sr:match:41014"), R.id.rvOverview)[0], R.id.tvSectionTitle))
    }

    @Test
    fun lineupTabsShowBothTeams() {
        val a = open("sr:match:41013")
        val lineups = api.getMatchSummary("sr:match:41013").blockingGet().lineups!!
        click(a, R.id.pillLineup)
        assertEquals(lineups.home.startingLineup[0].name, text(rows(a, R.id.rvLineup)[0], R.id.tvPlayerName))
        click(a, R.id.tabTeamB)
        assertEquals(lineups.away.startingLineup[0].name, text(rows(a, R.id.rvLineup)[0], R.id.tvPlayerName))
    }

    @Test
    fun pastStatsShowFourteenRows() {
        val a = open("sr:match:41013")
        val home = api.getMatchStatistics("sr:match:41013").blockingGet().homeStats
        click(a, R.id.pillStats)
        // itemCount counts every statistic row, including those not laid out.
        assertEquals(14, a.findViewById<RecyclerView>(R.id.rvStats).adapter!!.itemCount)
        // The home possession is shown truncated by toInt, so 57.8 would read "57%".
        assertEquals("${home.ballPossession.toInt()}%", text(rows(a, R.id.rvStats)[0], R.id.tvLeftValue))
    }

    @Test
    fun liveTickerListsTheCommentsNewestFirst() {
        val a = open("sr:match:41013")
        click(a, R.id.pillTicker)
        val comment = api.getMatchSummary("sr:match:41013").blockingGet().timeline!!.last().comment
        // Row 0 of the ticker carries the pills, so the newest comment, the timeline's last, is
        // row 1.
        assertEquals(comment, text(rows(a, R.id.rvLiveTicker)[1], R.id.tvEvent))
    }

    @Test
    fun aHighlightOpensTheWebPlayer() {
        val a = open("sr:match:41013")
        click(a, R.id.pillHighlights)
        // Row 0 of the highlights list holds the pills as well, so row 1 is the first highlight
        // and must open its embed URL.
        rows(a, R.id.rvHighlights)[1].performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(WebPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(api.getMatchHighlights("sr:match:41013").blockingGet().highlights[0].embed, started.getStringExtra(WebPlayerActivity.URL_EXTRA))
    }

    @Test
    fun aLiveMatchReloadsEveryTenSecondsAndKeepsItsHighlightsPill() {
        val clock = TestScheduler()
        // Set before open so the screen's reload interval is scheduled on the virtual clock;
        // tearDown's reset removes it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val a = open("sr:match:41016")
        var summaries = 0
        // Observing delivers the current summary at once, so the count starts at 1 before any
        // reload.
        viewModel(a).summary.observe(a) { summaries++ }
        click(a, R.id.pillTicker)
        assertEquals(View.VISIBLE, rows(a, R.id.rvLiveTicker)[0].findViewById<View>(R.id.pillHighlights).visibility)
        clock.advanceTimeBy(9, TimeUnit.SECONDS)
        TestSupport.waitUntil { true }
        // Nine virtual seconds must not reload; the tenth must bring exactly one new summary.
        assertEquals(1, summaries)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        TestSupport.waitUntil { summaries == 2 }
        TestSupport.waitUntil { true }
        // The highlights pill has to survive the reload that rebuilds the ticker rows.
        assertEquals(View.VISIBLE, rows(a, R.id.rvLiveTicker)[0].findViewById<View>(R.id.pillHighlights).visibility)
    }

    @Test
    fun aFailedLoadShowsMatchError() {
        // Only the id changes, to one the server does not know, so the summary load fails.
        val item = api.getMatchBasic("sr:match:41013").blockingGet().match.copy(sportRadarMatchId = "sr:match:0")
        MatchDetailActivity.start(host, item)
        val a = launch(shadowOf(host).nextStartedActivity)
        assertTrue(shown(a, R.id.matchError) && !shown(a, R.id.matchContentLayout))
    }

    @Test
    fun anErrorWhileAFullScreenTabShowsDoesNotCrash() {
        // With no login, following answers 401; the error must come while the full-screen ticker
        // shows without breaking it, and tearDown's error check catches a throwing observer.
        val a = open("sr:match:41013")   // logged out: follow-match answers 401
        rows(a, R.id.rvOverview)[0].findViewById<View>(R.id.llFollow).performClick()
        click(a, R.id.pillTicker)
        TestSupport.waitUntil { viewModel(a).summaryError.value != null }
        assertTrue(shown(a, R.id.rvLiveTicker))
    }

    @Test
    fun joinChatOpensTheChat() {
        val a = open("sr:match:41018")
        click(a, R.id.llJoinChat)
        val started = shadowOf(a).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        // Building the chat from the started intent proves the intent carries what ChatActivity
        // needs to set up.
        assertNotNull(Robolectric.buildActivity(ChatActivity::class.java, started).setup().get().findViewById(R.id.toolbar))
    }

    @Test
    fun theBannerShowsOnlyWhenAdsAreOn() {
        val anonymous = open("sr:match:41023")
        assertTrue(anonymous.findViewById<AdView>(R.id.bannerView).isShown)
        TestSupport.logIn()   // the demo user has ads off
        // Each open launches its own screen, so the second one is the logged-in demo user's.
        assertTrue(!open("sr:match:41023").findViewById<AdView>(R.id.bannerView).isShown)
    }

    @Test
    fun theScoreIsCountedFromTheTimelineWithoutAScore() {
        val a = open("sr:match:41013")
        val vm = viewModel(a)
        // Dropping both scores in the held summary forces the header to count goals from the
        // timeline, which must still give "1 : 3".
        vm.summary.value = vm.summary.value!!.copy(homeScore = null, awayScore = null)
        TestSupport.waitUntil { true }
        assertEquals("1 : 3", text(a, R.id.tvScore))
    }
}
