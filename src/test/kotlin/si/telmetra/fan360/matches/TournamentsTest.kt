/*
 * Tests the screens the matches tab opens: TournamentsActivity, where the followed tournaments are
 * edited, StandingsActivity listing the tournaments it is given, and TournamentActivity showing
 * one table. The editing tests log in as pundit and change the server's selection, so
 * restoreTournaments puts the seed selection back after each test. Lists are read through
 * TestSupport.row with the text and switch helpers; assertTintsOnScroll checks that scrolling down
 * paints the toolbar blue and scrolling back clears it, firing the scroll callback by hand because
 * no frame is drawn.
 */
package si.telmetra.fan360.matches

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import si.telmetra.fan360.R
import si.telmetra.fan360.TestSupport
import si.telmetra.fan360.TestSupport.row
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.matches.MatchesAdapter
import si.telmetra.fan360.ui.matches.StandingsActivity
import si.telmetra.fan360.ui.matches.TournamentActivity
import si.telmetra.fan360.ui.matches.TournamentsActivity
import si.telmetra.fan360.ui.matches.models.MatchRowType
import si.telmetra.fan360.ui.matches.models.SaveTournamentsBody

/** The screens the matches tab opens: followed tournaments, all standings and one tournament's table. */
@RunWith(RobolectricTestRunner::class)
class TournamentsTest {

    @After
    fun restoreTournaments() {
        // pundit@ follows LaLiga and the Champions League in the seed; the server outlives a test.
        if (TestSupport.prefs.getString("USER_EMAIL", "") == "pundit@fan360.example") TestSupport.fanService().saveTournaments(SaveTournamentsBody(listOf(2, 3))).blockingGet()
    }

    @Test
    fun editSavesAToggledTournamentAndTheTabReloads() {
        TestSupport.logIn("pundit@fan360.example", "pundit123")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val matches = main.findViewById<RecyclerView>(R.id.rvMatches)
        TestSupport.waitUntil { matches.adapter!!.itemCount > 1 }
        // The edit control sits in row 0 of the list and starts TournamentsActivity for a result.
        row(matches, 0).findViewById<View>(R.id.llEdit).performClick()
        val forResult = shadowOf(main).nextStartedActivityForResult
        assertEquals(TournamentsActivity::class.java.name, forResult.intent.component!!.className)
        assertEquals(1001, forResult.requestCode)

        // Built from the captured intent so the screen runs as main started it.
        val screen = Robolectric.buildActivity(TournamentsActivity::class.java, forResult.intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvTournaments)
        TestSupport.waitUntil { list.adapter!!.itemCount == 5 }   // header, All, three tournaments
        assertEquals("All", text(list, 1, R.id.tvName))
        // Rows 1 to 4: All is off and Premier League is off while the other two tournaments are
        // on.
        assertEquals(listOf(false, false, true, true), (1..4).map { switch(list, it).isChecked })
        assertEquals("Premier League (England)", text(list, 2, R.id.tvName))
        // Tapping Premier League turns it on and saves at once; with the other two already on, all
        // three are then displayed on the server.
        row(list, 2).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Your selection has been saved" }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(TestSupport.fanService().getTournaments().blockingGet().tournaments.all { it.displays })

        // Handing the result back to main must make the tab reload and show the newly followed
        // tournament.
        shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        val adapter = matches.adapter as MatchesAdapter
        TestSupport.waitUntil { adapter.items.any { it.match.type == MatchRowType.CARD_HEADER && it.match.data.tournamentName == "Premier League" } }
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun allRowSelectsEveryTournamentButNoneIsRefused() {
        TestSupport.logIn("pundit@fan360.example", "pundit123")
        val screen = Robolectric.buildActivity(TournamentsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvTournaments)
        TestSupport.waitUntil { list.adapter!!.itemCount == 5 }
        assertTintsOnScroll(screen, list)
        // The All switch turns every tournament on and saves.
        switch(list, 1).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "Your selection has been saved" }
        assertEquals(listOf(true, true, true, true), (1..4).map { switch(list, it).isChecked })
        assertTrue(TestSupport.fanService().getTournaments().blockingGet().tournaments.all { it.displays })

        // Turning All off would leave nothing selected, so the screen refuses with a toast and
        // keeps every switch and the server unchanged.
        switch(list, 1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Select at least one tournament", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(true, true, true, true), (1..4).map { switch(list, it).isChecked })
        assertTrue(TestSupport.fanService().getTournaments().blockingGet().tournaments.all { it.displays })
    }

    @Test
    fun aFailedLoadShowsTheError() {
        // With no server the tournament load fails, so the empty layout replaces the loading one.
        TestSupport.useNoServer()
        val screen = Robolectric.buildActivity(TournamentsActivity::class.java).setup().get()
        TestSupport.waitUntil { screen.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loadingLayout).visibility)
        assertEquals("No data available.", screen.findViewById<TextView>(R.id.errorMessage).text.toString())
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun standingsListTheGivenTournamentsAndOpenOne() {
        TestSupport.logIn()
        // A date range this wide returns every tournament the server has.
        val tournaments = TestSupport.fanService().getMatches("2000-01-01", "2100-01-01").blockingGet().tournaments
        val intent = Intent(TestSupport.app, StandingsActivity::class.java)
                .putParcelableArrayListExtra(StandingsActivity.STANDINGS_EXTRA, ArrayList(tournaments))
        val screen = Robolectric.buildActivity(StandingsActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvStandings)
        // Position 0 is a header, so tournaments[0] sits in row 1 and is shown as "name
        // (category)".
        assertEquals(tournaments.size + 1, list.adapter!!.itemCount)
        assertEquals("${tournaments[0].name} (${tournaments[0].category})", text(list, 1, R.id.tvName))
        assertTintsOnScroll(screen, list)
        row(list, 1).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(TournamentActivity::class.java.name, started.component!!.className)
        assertEquals(tournaments[0].sportRadarTournamentId, started.getStringExtra(TournamentActivity.TOURNAMENT_ID_EXTRA))
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    fun tournamentShowsItsTable() {
        // The table loads without a login.
        TestSupport.startServer()
        val intent = Intent(TestSupport.app, TournamentActivity::class.java)
                .putExtra(TournamentActivity.TOURNAMENT_ID_EXTRA, "sr:tournament:17")
                .putExtra(TournamentActivity.TOURNAMENT_NAME_EXTRA, "Premier League")
        val screen = Robolectric.buildActivity(TournamentActivity::class.java, intent).setup().get()
        val table = screen.findViewById<RecyclerView>(R.id.rvStandings)
        TestSupport.waitUntil { table.adapter!!.itemCount > 0 }
        assertEquals("Premier League", screen.findViewById<TextView>(R.id.tvLeague).text.toString())
        // findViewHolderForAdapterPosition is null for rows not laid out, and mapNotNull skips
        // them, so only bound rows are compared.
        val teams = (0 until table.adapter!!.itemCount).mapNotNull { table.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tvTeamName)?.text?.toString() }
        assertEquals(setOf("Arsenal", "Chelsea", "Liverpool", "Manchester City"), teams.toSet())
        // Here the scrolling view is the screen's scrollView rather than the table.
        assertTintsOnScroll(screen, screen.findViewById(R.id.scrollView))

        // A copy of the intent with only the id changed, to one the server rejects by name.
        val unknown = Robolectric.buildActivity(TournamentActivity::class.java,
                Intent(intent).putExtra(TournamentActivity.TOURNAMENT_ID_EXTRA, "sr:tournament:0")).setup().get()
        TestSupport.waitUntil { unknown.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        assertEquals("Unknown tournament sr:tournament:0", unknown.findViewById<TextView>(R.id.errorMessage).text.toString())
    }

    // ---- helpers ----

    private fun assertTintsOnScroll(screen: Activity, scrolled: View) {
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        // Null when the background is not a ColorDrawable, which fails either assertion below.
        fun color() = (toolbar.background as? ColorDrawable)?.color
        // The window tells its scroll listeners on the next frame, which Robolectric does not draw.
        val dispatch = toolbar.viewTreeObserver.javaClass.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }
        // Scrolling down must paint the toolbar blue.
        scrolled.scrollBy(0, 200)
        dispatch.invoke(toolbar.viewTreeObserver)
        assertEquals(ContextCompat.getColor(screen, R.color.toolbar_blue), color())
        // Scrolling back past the top must leave a color of 0 again.
        scrolled.scrollBy(0, -400)
        dispatch.invoke(toolbar.viewTreeObserver)
        assertEquals(0, color())
    }

    private fun text(rv: RecyclerView, pos: Int, id: Int) = row(rv, pos).findViewById<TextView>(id).text.toString()

    /**
     * The displays switch of list row pos, whose checked state mirrors the saved selection.
     */
    private fun switch(rv: RecyclerView, pos: Int) = row(rv, pos).findViewById<CompoundButton>(R.id.swDisplays)
}
