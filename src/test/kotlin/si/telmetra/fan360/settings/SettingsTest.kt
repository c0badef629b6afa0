/*
 * Robolectric tests that drive the settings screen, the language picker, the notification switches
 * and the rewards tab against the stub API, each after a login done in @Before. Screens are built
 * with Robolectric's create-to-resume setup. Results that arrive from the network are awaited with
 * waitUntil rather than asserted at once. Navigation is checked through the shadow activity's
 * queue of started intents, and the session through the shared prefs. Some tests point the app at
 * a server of their own (a header recorder, an ApiServer on an edited seed, or none) and stop that
 * server in a finally block.
 */
package si.telmetra.fan360.settings

import android.app.AlertDialog
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import fan360.stub.ApiServer
import fan360.stub.Json
import fan360.stub.readSeed
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import si.telmetra.fan360.R
import si.telmetra.fan360.TestSupport
import si.telmetra.fan360.TestSupport.prefs
import si.telmetra.fan360.TestSupport.waitUntil
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.onboarding.IntroActivity
import si.telmetra.fan360.ui.onboarding.OnboardingActivity
import si.telmetra.fan360.ui.onboarding.models.OnboardingType
import si.telmetra.fan360.ui.rewards.RewardsFragment
import si.telmetra.fan360.ui.settings.LanguageActivity
import si.telmetra.fan360.ui.settings.NotificationsSettingsActivity
import si.telmetra.fan360.ui.settings.SettingsActivity
import si.telmetra.fan360.ui.videos.WebPlayerActivity
import java.io.File
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Settings, language, notification settings and the rewards tab against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SettingsTest {
    /**
     * JUnit builds a new instance for each test, so this holds the locale as it was before this
     * test's login.
     */
    private val locale = Locale.getDefault()

    /**
     * The logout test only adds USER_ID and then expects USER_TOKEN to be there, so it relies on
     * this login having stored the token.
     */
    @Before
    fun logIn() = TestSupport.logIn()

    /** LocaleManager sets the JVM's default locale; later tests get it back. */
    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * nextStartedActivity takes the intent off the shadow's queue, so each call returns what this
     * click started. If the click started nothing it gives null, and the callers' component!! then
     * throws.
     */
    private fun opened(activity: android.app.Activity, row: Int): Intent {
        activity.findViewById<View>(row).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun settingsGreetsTheUserAndOpensEachRow() {
        val activity = settings()
        // The greeting is filled in later, so this polls for it, and the row clicks below start
        // only once the screen shows the user.
        waitUntil { activity.findViewById<TextView>(R.id.tvName).text == "Hello, demo" }
        // The row passes the SELECT_TEAM type as its ordinal; the -1 default makes a missing extra
        // fail the comparison.
        assertEquals(OnboardingType.SELECT_TEAM.ordinal, opened(activity, R.id.cvFollowing)
            .getIntExtra(OnboardingActivity.ONBOARDING_TYPE_EXTRA, -1))
        assertEquals(NotificationsSettingsActivity::class.java.name, opened(activity, R.id.cvNotifications).component!!.className)
        assertEquals(LanguageActivity::class.java.name, opened(activity, R.id.cvLanguage).component!!.className)
        val terms = opened(activity, R.id.cvTermsOfUse)
        assertEquals(WebPlayerActivity::class.java.name, terms.component!!.className)
        assertEquals("https://terms.example/terms.html", terms.getStringExtra(WebPlayerActivity.URL_EXTRA))
    }

    @Test
    fun logOutAsksFirstThenClearsTheSessionAndOpensTheIntro() {
        prefs.edit().putString("USER_ID", "1").commit()
        val activity = settings()
        activity.findViewById<View>(R.id.cvLogout).performClick()
        // The negative button cancels: the token must stay and no screen may open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertTrue(prefs.contains("USER_TOKEN"))
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.cvLogout).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Do you really want to log out?", shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peek does not consume the intent, so the nextStartedActivity call further down still
        // returns the intro intent.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        listOf("USER_TOKEN", "USER_EMAIL", "USER_ID").forEach { assertFalse(it, prefs.contains(it)) }
        assertTrue(prefs.getBoolean("FIRST_LAUNCH", false))
        val intro = shadowOf(activity).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, intro.component!!.className)
        // Flags are compared exactly, so any extra flag on the intro intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intro.flags)
    }

    @Test
    fun theStoredLanguageDecidesTheLocaleAndTheMarkedRow() {
        // The language is stored before the activity is built, so the screen is created in
        // Portuguese.
        prefs.edit().putString("LANGUAGE", "pt").commit()
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        assertEquals("Idioma", activity.getString(R.string.settings_language))
        // The order of this list follows the ids below: only the Portuguese check mark may show.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE),
            listOf(R.id.ivEnglish, R.id.ivFrench, R.id.ivSpanish, R.id.ivPortuguese).map { activity.findViewById<View>(it).visibility })
    }

    @Test
    fun choosingALanguageSavesItAndRestartsTheAppInIt() {
        prefs.edit().putString("LANGUAGE", "en").commit()
        val activity = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivEnglish).visibility)
        activity.findViewById<View>(R.id.cvFrench).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("fr", prefs.getString("LANGUAGE", null))
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // Only CLEAR_TASK is required here; other flags may be set too.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // Asks the stub server directly, with the stored session token, whether the choice reached
        // the profile.
        val profile = OkHttpClient().newCall(Request.Builder().url(TestSupport.app.getString(R.string.base_url) + "user-profile")
            .header("SessionToken", prefs.getString("USER_TOKEN", "")!!).build()).execute().body()!!.string()
        // Only the "fr_" prefix is checked; the whole body is the failure message.
        assertTrue(profile, profile.contains("\"Language\":\"fr_"))

        // MainActivity's requests, caught on a server of their own
        val languages = LinkedBlockingQueue<String>()
        // Port 0 takes a free port. The handler records each request's Language header and answers
        // 404 with no body (-1 length).
        val recorder = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> languages.add(ex.requestHeaders.getFirst("Language")); ex.sendResponseHeaders(404, -1); ex.close() }
            start()
        }
        try {
            TestSupport.useServer(recorder.address.port)
            // The restart intent from above is reused, so MainActivity starts as it would after
            // the language change.
            val main = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
            assertEquals("Bonjour", main.getString(R.string.hello))
            // poll waits up to ten seconds for the first request; on a timeout it gives null and
            // the assert fails.
            assertEquals("fr_", languages.poll(10, TimeUnit.SECONDS))
        } finally {
            recorder.stop(0)
        }
    }

    /**
     * A row that is not laid out has no holder and gives null here. The test waits for row 8 to be
     * bound before calling this.
     */
    private fun switchAt(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<SwitchCompat>(R.id.swNotification)

    /**
     * Reads the notification flags straight from the server, blocking until the profile call
     * answers.
     */
    private fun notifications() = TestSupport.fanService().getUserProfile().blockingGet().userProfile.notifications

    @Test
    fun notificationSwitchesShowTheProfileAndSaveEachToggleWithAllFollowingTheSeven() {
        val settings = settings()
        val activity = Robolectric.buildActivity(NotificationsSettingsActivity::class.java,
            opened(settings, R.id.cvNotifications)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvNotifications)
        // Nine rows are expected; the checks below use rows 1 to 8, where 1 is the "all" switch
        // and 3 is Goals.
        waitUntil { list.adapter!!.itemCount == 9 && list.findViewHolderForAdapterPosition(8) != null }
        assertTrue((1..8).all { switchAt(list, it).isChecked })
        assertEquals("Goals", list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.tvName).text)

        // one of the seven off: "all" goes off, the server has it
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        waitUntil { !notifications().goals && !switchAt(list, 1).isChecked }
        assertFalse(switchAt(list, 3).isChecked)
        // Switching Goals off leaves the other kinds, Fouls among them, on.
        assertTrue(notifications().fouls)

        // "all" on: all seven on, here and on the server
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { notifications().goals && switchAt(list, 3).isChecked }
        assertTrue((1..8).all { switchAt(list, it).isChecked })
    }

    @Test
    fun aFailedProfileLoadShowsTheErrorAndAnExpiredSessionLogsOut() {
        // The server knows no session "expired", so the profile load fails for lack of a valid
        // session.
        prefs.edit().putString("USER_TOKEN", "expired").commit()
        val activity = Robolectric.buildActivity(NotificationsSettingsActivity::class.java).setup().get()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(IntroActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(prefs.contains("USER_TOKEN"))
        // After the failed load the loader is hidden and the empty state shows, even though the
        // screen has already sent the user to the intro.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingLayout).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyLayout).visibility)
    }

    private fun rewardsTab(): RewardsFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabRewards).performClick()
        // The cast throws if no fragment has the tag "tab2" or if it has another type.
        return main.supportFragmentManager.findFragmentByTag("tab2") as RewardsFragment
    }

    @Test
    fun theRewardsTabShowsTheRewardsPageAsHtml() {
        val tab = rewardsTab()
        val content = tab.view!!.findViewById<TextView>(R.id.tvContent)
        waitUntil { content.text.contains("Earn 3 points") }
        assertFalse(content.text.contains("<b>"))
        assertTrue((content.text as Spanned).getSpans(0, content.text.length, Any::class.java).isNotEmpty())
    }

    @Test
    fun theRewardsTabShowsTheEmptyStateWithoutARewardsPage() {
        @Suppress("UNCHECKED_CAST")
        val seed = (Json.parse(readSeed()) as Map<String, Any?>) - "Pages"
        // The edited seed goes to a temporary file that is deleted when the JVM exits.
        val server = ApiServer(File.createTempFile("seed", ".json").apply { writeText(Json.write(seed)); deleteOnExit() }.path)
        server.start(0)
        try {
            TestSupport.useServer(server.port)
            val view = rewardsTab().view!!
            waitUntil { view.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
            assertEquals(View.GONE, view.findViewById<View>(R.id.loadingLayout).visibility)
            assertEquals("No data available.", view.findViewById<TextView>(R.id.errorMessage).text)
        } finally {
            server.stop()
        }
    }

    @Test
    fun theRewardsTabSaysSoWhenTheServerDoesNotAnswer() {
        TestSupport.useNoServer()
        val view = rewardsTab().view!!
        waitUntil { view.findViewById<View>(R.id.emptyLayout).visibility == View.VISIBLE }
        // With no server the same message also appears as a toast.
        assertEquals("No data available.", ShadowToast.getTextOfLatestToast())
    }
}
