/*
 * Walks the intro, sign-up and log-in screens against the API server that TestSupport starts.
 * Sign-up has four steps: teams, players, e-mail and password, then a username. OnboardingActivity
 * shows one fragment at a time in R.id.container. The helpers wait until the expected fragment is
 * on top with its view created, then type into it and click it. toPlayers, toRegistration and
 * toUsername chain, each continuing from the previous step's screen. Errors appear as toasts,
 * which are read through ShadowToast after a reset. Facebook log-in is finished by replaying the
 * result FacebookActivity would return.
 */
package si.telmetra.fan360.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import si.telmetra.fan360.R
import si.telmetra.fan360.TestSupport
import si.telmetra.fan360.TestSupport.app
import si.telmetra.fan360.TestSupport.prefs
import si.telmetra.fan360.TestSupport.waitUntil
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.onboarding.IntroActivity
import si.telmetra.fan360.ui.onboarding.OnboardingActivity
import si.telmetra.fan360.ui.onboarding.RegistrationFragment
import si.telmetra.fan360.ui.onboarding.SelectPlayerFragment
import si.telmetra.fan360.ui.onboarding.SelectTeamFragment
import si.telmetra.fan360.ui.onboarding.UsernameFragment
import si.telmetra.fan360.ui.settings.SettingsActivity
import si.telmetra.fan360.ui.onboarding.models.SavePlayersBody
import si.telmetra.fan360.ui.onboarding.models.SaveTeamsBody

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() {
        // Starts the API server before any screen is built.
        TestSupport.startServer()
        // On a device the SDK's init provider, which Robolectric does not run, initialises it; its
        // background work (app settings, graph requests, event uploads) is kept from the network.
        FacebookSdk.setExecutor { }
        // The SDK sends events only on an explicit flush, and no test asks for one.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY)
        // Initialisation comes after the two settings above, so its start-up work already goes to
        // the no-op executor.
        FacebookSdk.sdkInitialize(app)
    }

    /**
     * Each read of unique gives a new nanoTime value, so a test that needs the same name twice
     * stores it in a local first.
     */
    private val unique get() = "u${System.nanoTime()}"

    private fun intro(): IntroActivity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

    private fun onboarding(intent: Intent): OnboardingActivity =
        Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()

    /**
     * btnNext starts sign-up and btnLogin starts log-in. The onboarding screen is built from the
     * intent the tap started.
     */
    private fun fromIntro(button: Int): OnboardingActivity {
        val intro = intro()
        intro.findViewById<View>(button).performClick()
        return onboarding(shadowOf(intro).nextStartedActivity)
    }

    /**
     * The cast fails for any other activity, so only onboarding screens may be passed in.
     */
    private fun top(activity: Activity) =
        (activity as OnboardingActivity).supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Both the type and a created view are awaited, since the helpers below call requireView,
     * which throws while the view is absent.
     */
    private inline fun <reified T : Fragment> waitFor(activity: Activity): T {
        waitUntil { top(activity) is T && top(activity)!!.view != null }
        return top(activity) as T
    }

    private fun Fragment.v(id: Int): View = requireView().findViewById(id)
    private fun Fragment.type(id: Int, text: String) = (v(id) as TextView).setText(text)
    private fun Fragment.click(id: Int) = v(id).performClick()
    /**
     * Waits until the adapter holds exactly count items, so each call states how many teams or
     * players it expects.
     */
    private fun Fragment.loaded(id: Int, count: Int): RecyclerView =
        (v(id) as RecyclerView).also { rv -> waitUntil { rv.adapter!!.itemCount == count } }

    /** Taps a tile of a list, scrolled into view first. */
    private fun tap(rv: RecyclerView, position: Int) {
        TestSupport.row(rv, position).performClick()
    }

    /**
     * A tile counts as selected while its check icon is visible.
     */
    private fun checked(rv: RecyclerView, position: Int): Boolean =
        TestSupport.row(rv, position).findViewById<View>(R.id.ivCheck).visibility == View.VISIBLE

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Resetting first means only a toast raised by action ends the wait. The latest toast is
     * returned, so a later toast would replace an earlier one.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil { toast() != null }
        return toast()!!
    }

    /** Sign-up from the intro: the team in row [team], on to the player step. */
    private fun toPlayers(team: Int = 0): Pair<OnboardingActivity, SelectPlayerFragment> {
        val activity = fromIntro(R.id.btnNext)
        val teams = waitFor<SelectTeamFragment>(activity)
        // Eight teams are expected. The tapped row is selected before moving on, because next
        // refuses an empty choice.
        tap(teams.loaded(R.id.rvTeams, 8), team)
        teams.click(R.id.btnNext)
        return activity to waitFor(activity)
    }

    /** Sign-up from the intro: the first team and the first [players] players, on to the e-mail step. */
    private fun toRegistration(players: Int = 1): Pair<OnboardingActivity, RegistrationFragment> {
        val (activity, select) = toPlayers()
        // The first team's list holds 120 players. The taps select rows 0 to players−1.
        val rv = select.loaded(R.id.rvPlayers, 120)
        (0 until players).forEach { tap(rv, it) }
        select.click(R.id.btnNext)
        return activity to waitFor(activity)
    }

    private fun toUsername(email: String): Pair<OnboardingActivity, UsernameFragment> {
        val (activity, registration) = toRegistration()
        registration.type(R.id.etEmail, email)
        registration.type(R.id.etPassword, "secret1")
        registration.click(R.id.btnSignup)
        return activity to waitFor(activity)
    }

    /** Finishes onboarding: the activity ends and MainActivity opens as a new task. */
    private fun assertMainOpened(activity: Activity) {
        // NEW_TASK together with CLEAR_TASK drops onboarding from the back stack. FIRST_LAUNCH is
        // read with a default of true, so false proves that finishing stored it.
        waitUntil { activity.isFinishing }
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && main.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(prefs.getBoolean("FIRST_LAUNCH", true))
    }

    /** Answers the log-in that btnFacebook started, as FacebookActivity does when Facebook grants [token]. */
    private fun answerFacebook(activity: Activity, token: String) {
        // Takes the request the SDK put into the FacebookActivity intent and builds a token result
        // for it through the SDK's non-public LoginClient.Result.createTokenResult. It then
        // delivers that result as the activity's result, so the SDK's callback runs as after a
        // real grant. The extra keys must match the ones the SDK reads.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", started.intent.component!!.className)
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // Grants public_profile and email. The trailing nulls leave the declined and expired
        // permissions, the token source and the three times unset.
        val accessToken = AccessToken(token, FacebookSdk.getApplicationId(), "fb-user", listOf("public_profile", "email"),
            null, null, null, null, null, null)
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, accessToken) as Parcelable
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", result))
    }

    @Test
    fun firstLaunchOpensTheIntroWhichStartsSignUpOrLogIn() {
        // On first launch MainActivity starts the intro instead of staying on its tabs.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val intro = Robolectric.buildActivity(IntroActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        intro.onBackPressed()
        // Back on the intro does not finish it, and back on the first sign-up step keeps the team
        // step on top.
        assertFalse(intro.isFinishing)

        intro.findViewById<View>(R.id.btnNext).performClick()
        val signUp = onboarding(shadowOf(intro).nextStartedActivity)
        waitFor<SelectTeamFragment>(signUp)
        signUp.onBackPressed()
        assertTrue(top(signUp) is SelectTeamFragment)

        intro.findViewById<View>(R.id.btnLogin).performClick()
        val logIn = waitFor<RegistrationFragment>(onboarding(shadowOf(intro).nextStartedActivity))
        // The log-in form shows the forgot-password link and hides the step counter.
        assertEquals(View.VISIBLE, logIn.v(R.id.tvForgotPassword).visibility)
        assertEquals(View.GONE, logIn.v(R.id.tvStep).visibility)
    }

    @Test
    fun teamsAreFilteredAndToggledThenHandedToThePlayers() {
        val activity = fromIntro(R.id.btnNext)
        val teams = waitFor<SelectTeamFragment>(activity)
        assertEquals("Step 1 of 4", (teams.v(R.id.tvStep) as TextView).text.toString())
        val rv = teams.loaded(R.id.rvTeams, 8)
        // Next with no team selected raises the select-at-least toast.
        assertEquals(app.getString(R.string.select_at_least_teams), toastAfter { teams.click(R.id.btnNext) })

        // "MADRID" leaves two teams. Tapping row 1, then row 0 twice, leaves only row 1 selected.
        // Once the search is cleared, that team is list row 6, id "7", so the selection survives
        // the filter change.
        teams.type(R.id.etSearch, "MADRID")
        waitUntil { rv.adapter!!.itemCount == 2 }
        tap(rv, 1)
        tap(rv, 0)
        tap(rv, 0)
        teams.type(R.id.etSearch, "")
        waitUntil { rv.adapter!!.itemCount == 8 }
        assertTrue(checked(rv, 6) && !checked(rv, 5))

        teams.click(R.id.btnNext)
        // The selected team ids are handed on to the player step.
        assertEquals(listOf("7"), waitFor<SelectPlayerFragment>(activity).selectedTeams)
    }

    @Test
    fun returningUserSavesTeamsThenPlayersAndCloses() {
        // Registers a fresh account through the API and stores its token with FIRST_LAUNCH false,
        // like a returning session, following team 2 and player 210.
        val api = TestSupport.fanService()
        val token = api.userRegistration(unique, "$unique@fan360.example", "secret1", "en_", "UTC").blockingGet().token
        prefs.edit().putString("USER_TOKEN", token).putBoolean("FIRST_LAUNCH", false).commit()
        api.saveTeams(SaveTeamsBody(listOf("2"))).blockingGet()
        api.savePlayers(SavePlayersBody(listOf("210"))).blockingGet()

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.cvFollowing).performClick()
        val activity = onboarding(shadowOf(settings).nextStartedActivity)
        val teams = waitFor<SelectTeamFragment>(activity)
        val rv = teams.loaded(R.id.rvTeams, 8)
        // Team 2 is row 1, and it shows checked once the saved teams load. Tapping row 3 adds team
        // 4.
        waitUntil { checked(rv, 1) }
        tap(rv, 3)
        teams.click(R.id.btnNext)

        val players = waitFor<SelectPlayerFragment>(activity)
        val list = players.loaded(R.id.rvPlayers, 120)
        // Next has already saved the teams before any player is chosen.
        assertEquals(listOf("2", "4"), api.getFollowedTeams().blockingGet().teams.map { it.id })
        // Row 0 starts checked from the saved players. Untapping it and tapping row 1 leaves only
        // player 101, which is saved when the activity finishes.
        assertTrue(checked(list, 0))
        tap(list, 0)
        tap(list, 1)
        players.click(R.id.btnNext)
        waitUntil { activity.isFinishing }
        assertEquals(listOf("101"), api.getFollowedPlayers().blockingGet().players.map { it.id })
    }

    @Test
    fun playersAreAtLeastOneAndAtMostTwenty() {
        // Team row 2 is team "3", whose players are checked below.
        val (activity, players) = toPlayers(2)
        val rv = players.loaded(R.id.rvPlayers, 120)
        assertEquals(app.getString(R.string.select_at_least_players), toastAfter { players.click(R.id.btnNext) })

        (0 until 20).forEach { tap(rv, it) }
        assertEquals(app.getString(R.string.max_players_selected, 20), toastAfter { tap(rv, 20) })
        assertFalse(checked(rv, 20))

        players.click(R.id.btnNext)
        val registration = waitFor<RegistrationFragment>(activity)
        assertEquals(listOf("3"), registration.selectedTeams)
        // The twenty chosen ids for this team, in row order, are 101–115 followed by 201–205.
        assertEquals((101..115).map { "$it" } + (201..205).map { "$it" }, registration.selectedPlayers)
    }

    @Test
    fun signUpChecksTheFieldsAndTheEmailThenAsksForAUsername() {
        val (activity, registration) = toRegistration()
        // The checks run in order: the e-mail format first, then the password, then the server,
        // whose message is shown as sent.
        assertEquals(app.getString(R.string.error_invalid_email), toastAfter { registration.click(R.id.btnSignup) })
        registration.type(R.id.etEmail, "new@fan360.example")
        assertEquals(app.getString(R.string.error_password_required), toastAfter { registration.click(R.id.btnSignup) })
        registration.type(R.id.etEmail, "demo@fan360.example")
        registration.type(R.id.etPassword, "secret1")
        assertEquals("This e-mail address is already registered", toastAfter { registration.click(R.id.btnSignup) })
        // A refused e-mail keeps the registration step on top.
        assertTrue(top(activity) is RegistrationFragment)

        registration.type(R.id.etEmail, "$unique@fan360.example")
        registration.click(R.id.btnSignup)
        val username = waitFor<UsernameFragment>(activity)
        // The username step receives the password and the teams as arguments and registers with
        // them at the end.
        assertEquals("secret1", username.requireArguments().getString("password"))
        assertEquals(listOf("1"), username.selectedTeams)
    }

    @Test
    fun usernameRegistersSavesTeamsAndPlayersAndOpensMain() {
        val email = "$unique@fan360.example"
        val (activity, username) = toUsername(email)
        assertEquals("Step 4 of 4", (username.v(R.id.tvStep) as TextView).text.toString())
        // An empty name is refused locally, and a taken one is refused by the server.
        assertEquals(app.getString(R.string.error_nickname_required), toastAfter { username.click(R.id.btnSignup) })
        username.type(R.id.etUsername, "demo")
        assertEquals("Username is already taken", toastAfter { username.click(R.id.btnSignup) })

        val name = unique
        username.type(R.id.etUsername, name)
        username.click(R.id.btnSignup)
        assertMainOpened(activity)
        assertEquals(email, prefs.getString("USER_EMAIL", null))
        // USER_ID has to be stored, so it differs from the "-1" default.
        assertNotEquals("-1", prefs.getString("USER_ID", "-1"))
        val api = TestSupport.fanService()
        // The server now holds the new name and the team and player chosen in the earlier steps.
        assertEquals(name, api.getUserProfile().blockingGet().userProfile.username)
        assertEquals(listOf("1"), api.getFollowedTeams().blockingGet().teams.map { it.id })
        assertEquals(listOf("101"), api.getFollowedPlayers().blockingGet().players.map { it.id })
    }

    @Test
    fun logInByEmailRejectsAWrongPasswordThenOpensMain() {
        val activity = fromIntro(R.id.btnLogin)
        val login = waitFor<RegistrationFragment>(activity)
        login.type(R.id.etEmail, "demo@fan360.example")
        login.type(R.id.etPassword, "wrong")
        assertEquals("Wrong e-mail or password", toastAfter { login.click(R.id.btnSignup) })
        // A wrong password brings the form back into view.
        assertEquals(View.VISIBLE, login.requireView().findViewById<View>(R.id.contentLayout).visibility)

        login.type(R.id.etPassword, "demo1234")
        login.click(R.id.btnSignup)
        assertMainOpened(activity)
        // The demo account is user "1".
        assertEquals("1", prefs.getString("USER_ID", null))
        assertEquals("demo@fan360.example", prefs.getString("USER_EMAIL", null))
        assertTrue(prefs.getString("USER_TOKEN", "")!!.isNotEmpty())
    }

    @Test
    fun logInWithoutAnAnswerShowsTheServerErrorAndTheForm() {
        TestSupport.useNoServer()
        val login = waitFor<RegistrationFragment>(fromIntro(R.id.btnLogin))
        login.type(R.id.etEmail, "demo@fan360.example")
        login.type(R.id.etPassword, "demo1234")
        // With no server answering, the generic server-error toast appears and the form is shown
        // again.
        assertEquals(app.getString(R.string.error_server_general), toastAfter { login.click(R.id.btnSignup) })
        assertEquals(View.VISIBLE, login.v(R.id.contentLayout).visibility)
    }

    @Test
    fun forgotPasswordAsksForAValidEmailAndSendsIt() {
        val login = waitFor<RegistrationFragment>(fromIntro(R.id.btnLogin))
        login.click(R.id.tvForgotPassword)
        // Idling the main looper lets the dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val send = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.error_invalid_email), toastAfter { send.performClick() })
        // An invalid e-mail keeps the dialog open, while a valid one closes it after the result
        // toast.
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.et_dialog)!!.text = "demo@fan360.example"
        assertEquals(app.getString(R.string.forgot_password_result), toastAfter { send.performClick() })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun facebookLogInWithAKnownAccountOpensMain() {
        val activity = fromIntro(R.id.btnLogin)
        waitFor<RegistrationFragment>(activity).click(R.id.btnFacebook)
        answerFacebook(activity, "fb-demo-token")
        assertMainOpened(activity)
        // The known Facebook token logs in as user "2".
        assertEquals("2", prefs.getString("USER_ID", null))
    }

    @Test
    fun facebookLogInWithANewAccountGoesOnToRegistration() {
        val activity = fromIntro(R.id.btnLogin)
        waitFor<RegistrationFragment>(activity).click(R.id.btnFacebook)
        val token = "fb-$unique"
        answerFacebook(activity, token)
        val username = waitFor<UsernameFragment>(activity)
        // An unknown token is carried to the username step as an argument in place of a password,
        // and registering then records facebook as the login type.
        assertEquals(token, username.requireArguments().getString("facebookToken"))

        username.type(R.id.etUsername, unique)
        username.click(R.id.btnSignup)
        assertMainOpened(activity)
        assertEquals("facebook", TestSupport.fanService().getUserProfile().blockingGet().userProfile.loginType)
    }
}
