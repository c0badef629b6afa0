/*
 * Tests the matches tab that MainActivity shows: the week's list grouped by day and tournament,
 * the past and upcoming pills, pull to refresh and notification reloads, the screens its rows
 * open, and how list errors are handled. openTab logs in, by default as the demo user, sets up
 * MainActivity and waits until rvMatches holds more than one row; rows exposes each adapter item's
 * MatchRow so tests check types and data, while row and text read bound views. Dates are
 * yyyy-MM-dd strings from day(offset), which sort in date order, so plain string comparison checks
 * ranges. The server keeps changes between tests, so restoreTournaments puts pundit's selection
 * back after each one.
 */
package si.telmetra.fan360.matches

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import si.telmetra.fan360.R
import si.telmetra.fan360.TestSupport
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.matches.MatchDetailActivity
import si.telmetra.fan360.ui.matches.MatchesAdapter
import si.telmetra.fan360.ui.matches.MatchesFragment
import si.telmetra.fan360.ui.matches.MatchesViewModel
import si.telmetra.fan360.ui.matches.StandingsActivity
import si.telmetra.fan360.ui.matches.TournamentActivity
import si.telmetra.fan360.ui.matches.models.MatchRow
import si.telmetra.fan360.ui.matches.models.MatchRowType
import si.telmetra.fan360.ui.matches.models.SaveTournamentsBody
import si.telmetra.fan360.ui.onboarding.IntroActivity
import si.telmetra.fan360.ui.settings.SettingsActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The matches tab of MainActivity: the list, its pills, refreshes and the screens its rows open. */
@RunWith(RobolectricTestRunner::class)
class MatchesTabTest {

    /**
     * Both set by openTab, which every test must call before touching the list.
     */
    private lateinit var main: MainActivity
    private lateinit var rv: RecyclerView
    private val adapter get() = rv.adapter as MatchesAdapter
    /**
     * Read afresh on each use, so it always reflects the adapter's current items.
     */
    private val rows get() = adapter.items.map { it.match }

    @After
    fun restoreTournaments() {
        // pundit@ follows LaLiga and the Champions League in the seed; the server outlives a test.
        if (TestSupport.prefs.getString("USER_EMAIL", "") == "pundit@fan360.example") {
            // Restores the seed selection through the API, using the session that is still logged
            // in.
            TestSupport.fanService().saveTournaments(SaveTournamentsBody(listOf(2, 3))).blockingGet()
        }
    }

    @Test
    fun upcomingWeekIsGroupedByDayWithTournamentHeaders() {
        openTab()
        val dates = rows.filter { it.type == MatchRowType.CARD_ITEM }.map { it.data.matchDate }
        // Every match card falls between today and a week ahead, inclusive.
        assertTrue(dates.isNotEmpty() && dates.all { it >= day(0) && it <= day(7) })
        // One date row per day, each day under tournament headers and closed by the standings row
        val dateRows = rows.filter { it.type == MatchRowType.DATE }
        // distinct keeps first appearance, so this also checks that date rows come in the same
        // order as the cards.
        assertEquals(dates.distinct(), dateRows.map { it.data.matchDate })
        // Each day ends with exactly one ALL_STANDINGS row.
        assertEquals(dateRows.size, rows.count { it.type == MatchRowType.ALL_STANDINGS })
        // Row 0 is today's date row, row 1 the first tournament header and row 2 that tournament's
        // first match.
        assertEquals(MatchRowType.CARD_HEADER, rows[1].type)
        assertEquals(rows[2].data.tournamentName, text(1, R.id.tvTitle))
        assertEquals(rows[2].data.teamA, text(2, R.id.tvTeamA))
        // Labels: today, tomorrow, then the long date
        assertEquals("Today", text(0, R.id.tvTitle))
        assertEquals("Tomorrow", text(rows.indexOf(dateRows[1]), R.id.tvTitle))
        // The date is parsed as UTC midnight and moved to noon, so formatting in the default zone
        // stays on the same calendar day anywhere within twelve hours of UTC.
        val later = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateRows[2].data.matchDate)
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(later.time + 12 * 3600_000L), text(rows.indexOf(dateRows[2]), R.id.tvTitle))
        // The demo user's profile has no ads; a logged-in user may edit the tournaments
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.bannerView).visibility)
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.llEdit).visibility)
    }

    @Test
    fun aGuestSeesTheBannerButNoEdit() {
        TestSupport.startServer()
        // Committed by hand since no login runs; the error test shows a true value pairs with
        // being sent to IntroActivity.
        TestSupport.prefs.edit().putBoolean("FIRST_LAUNCH", false).commit()
        openTab(logIn = false)
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.bannerView).visibility)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.llEdit).visibility)
    }

    @Test
    fun pastPillShowsLastWeekNewestFirstAndUpcomingPillGoesBack() {
        openTab()
        row(0).findViewById<View>(R.id.pillPast).performClick()
        // The past list has arrived once its first row is dated before today.
        TestSupport.waitUntil { rows.first().data.matchDate < day(0) }
        val dates = rows.filter { it.type == MatchRowType.CARD_ITEM }.map { it.data.matchDate }
        assertTrue(dates.all { it >= day(-7) && it <= day(-1) })
        // Newest first, so the oldest day, a week back, closes the list.
        assertEquals(day(-7), dates.last())
        assertEquals(dates.sortedDescending(), dates)
        // Past days get no standings row.
        assertFalse(rows.any { it.type == MatchRowType.ALL_STANDINGS })
        assertEquals("Yesterday", text(0, R.id.tvTitle))

        row(0).findViewById<View>(R.id.pillUpcoming).performClick()
        TestSupport.waitUntil { rows.first().data.matchDate == day(0) }
        assertEquals("Today", text(0, R.id.tvTitle))

        // Past, then upcoming again before the past list has come: only the upcoming list shows
        val lists = mutableListOf<List<MatchRow>>()
        // observeForever delivers the current list at once, so lists is cleared before the clicks;
        // the observer is never removed.
        viewModel().matches.observeForever { lists += it }
        lists.clear()
        val pills = row(0)
        // Both clicks go to the same bound pills view, so the upcoming request follows before the
        // past one can answer.
        pills.findViewById<View>(R.id.pillPast).performClick()
        pills.findViewById<View>(R.id.pillUpcoming).performClick()
        TestSupport.waitUntil { lists.isNotEmpty() }
        // Gives a late past response time to arrive, and the idle delivers it, so a stray past
        // list would show up in lists.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(day(0)), lists.map { it.first().data.matchDate })
    }

    @Test
    fun pullToRefreshReloadsTheList() {
        openTab("pundit@fan360.example", "pundit123")
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.bannerView).visibility)   // pundit's profile has ads
        assertTrue(headers().contains("UEFA Champions League"))
        TestSupport.fanService().saveTournaments(SaveTournamentsBody(listOf(2))).blockingGet()
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Set by hand, so the final check proves the reload itself clears the spinner.
        swipe.isRefreshing = true
        TestSupport.pullToRefresh(swipe)
        // The server now holds only LaLiga, so the reload must drop the Champions League header.
        TestSupport.waitUntil { headers() == setOf("LaLiga") }
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun rowsOpenMatchTournamentStandingsAndSettings() {
        openTab()
        row(2).performClick()
        var started = shadowOf(main).nextStartedActivity
        assertEquals(MatchDetailActivity::class.java.name, started.component!!.className)
        // The detail screen gets the whole MatchItem as a parcelable under the same key the
        // notification tests use for a bare id.
        assertEquals(rows[2].data.matchItemId, started.extras!!.getParcelable<MatchItem>("ui.match.MatchDetailActivity_matchExtra")!!.matchItemId)

        row(1).findViewById<View>(R.id.tvStandings).performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals(TournamentActivity::class.java.name, started.component!!.className)
        // A tournament header's standings link passes that tournament's id.
        assertEquals(rows[1].data.sportRadarTournamentId, started.getStringExtra(TournamentActivity.TOURNAMENT_ID_EXTRA))

        row(rows.indexOfFirst { it.type == MatchRowType.ALL_STANDINGS }).findViewById<View>(R.id.tvStandings).performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals(StandingsActivity::class.java.name, started.component!!.className)
        // The all-standings row passes a list of tournaments, three for this user's week.
        assertEquals(3, started.getParcelableArrayListExtra<android.os.Parcelable>(StandingsActivity.STANDINGS_EXTRA)!!.size)

        row(0).findViewById<View>(R.id.btnAvatar).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun notificationReloadsAndReselectingTheTabScrollsToTop() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The controller is built here so newIntent can reach the same activity afterwards.
        openTab("pundit@fan360.example", "pundit123", controller)
        TestSupport.fanService().saveTournaments(SaveTournamentsBody(listOf(2))).blockingGet()
        // A notification intent delivered to the running activity must reload the list with the
        // server's new selection.
        controller.newIntent(android.content.Intent(main, MainActivity::class.java).putExtra(MainActivity.NOTIFICATION_EXTRA, true))
        TestSupport.waitUntil { headers() == setOf("LaLiga") }

        rv.scrollToPosition(adapter.itemCount - 1)
        // Lets the scroll and layout finish so the first visible position reflects the jump.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        val lm = rv.layoutManager as LinearLayoutManager
        assertTrue(lm.findFirstVisibleItemPosition() > 0)
        main.findViewById<View>(R.id.tabMatches).performClick()
        // Reselecting the current tab must scroll back to the top; three seconds leaves room for a
        // smooth scroll.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(0, lm.findFirstVisibleItemPosition())
    }

    @Test
    fun listErrorsLogOutOnAuthAndShowTheirMessageOtherwise() {
        openTab()
        val viewModel = viewModel()
        // Setting the LiveData on the main thread reaches the fragment's observer at once, so the
        // toast can be checked on the next line.
        viewModel.error.value = ErrorResult(500, "500", "Server trouble", Exception())
        assertEquals("Server trouble", ShadowToast.getTextOfLatestToast())
        // A 401 instead logs out: FIRST_LAUNCH turns true and IntroActivity is started.
        viewModel.error.value = ErrorResult(401, "009", "A valid SessionToken is required", Exception())
        assertTrue(TestSupport.prefs.getBoolean("FIRST_LAUNCH", false))
        assertEquals(IntroActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    // ---- helpers ----

    private fun openTab(email: String = "demo@fan360.example", password: String = "demo1234",
                        controller: org.robolectric.android.controller.ActivityController<MainActivity> =
                                Robolectric.buildActivity(MainActivity::class.java), logIn: Boolean = true) {
        if (logIn) TestSupport.logIn(email, password)
        main = controller.setup().get()
        rv = main.findViewById(R.id.rvMatches)
        // More than one row means the list arrived; a single row alone would not prove that.
        TestSupport.waitUntil { rv.adapter!!.itemCount > 1 }
    }

    private fun viewModel(): MatchesViewModel {
        // The fragment is looked up by its tag and the model obtained with its own factory, giving
        // the instance it observes.
        val fragment = main.supportFragmentManager.findFragmentByTag("tab0") as MatchesFragment
        return ViewModelProvider(fragment, fragment.viewModelFactory)[MatchesViewModel::class.java]
    }

    private fun headers() = rows.filter { it.type == MatchRowType.CARD_HEADER }.map { it.data.tournamentName }.toSet()

    /** The bound view of list row [pos], scrolled into view. */
    private fun row(pos: Int): View = TestSupport.row(rv, pos)

    private fun text(pos: Int, id: Int) = row(pos).findViewById<TextView>(id).text.toString()

    /**
     * Uses the default time zone and the current time, so the strings follow the local calendar
     * day.
     */
    private fun day(offset: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }.time)
}
