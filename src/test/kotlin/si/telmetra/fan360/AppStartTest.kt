/*
 * Checks start-up in Robolectric: the application has built its component and locale manager, and
 * MainActivity follows FIRST_LAUNCH, showing the matches tab when it is false and the intro
 * otherwise.
 */
package si.telmetra.fan360

import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.matches.MatchesFragment
import si.telmetra.fan360.ui.onboarding.IntroActivity

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Robolectric creates this application, and runs its onCreate, before each test.
     */
    private val app = RuntimeEnvironment.getApplication() as FanApplication

    @Test
    fun mainActivityOpensWithTheMatchesTab() {
        assertNotNull(app.component)
        assertNotNull(FanApplication.localeManager)
        // With the flag false, setup() runs onCreate through onResume and selectTab(0) commits
        // tab0 at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FIRST_LAUNCH", false).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("tab0") is MatchesFragment)
    }

    @Test
    fun firstLaunchOpensTheIntro() {
        // With no flag stored, the default true applies, so the activity starts the intro and
        // finishes.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className == IntroActivity::class.java.name)
    }
}
