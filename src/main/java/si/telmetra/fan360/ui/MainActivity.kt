/*
 * Hosts the three tabs in one container, each fragment tagged "tab" plus its index. selectTab
 * hides the current fragment and shows or creates the new one, so a fragment made once keeps its
 * state when other tabs are shown. currentTab records the visible tab for reloads after a
 * notification and for scrolling to the top. When FIRST_LAUNCH is not false, onCreate starts the
 * intro and finishes before any tab is built.
 */
package si.telmetra.fan360.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.activity_main.*
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.common.ReceiveDataRefreshNotification
import si.telmetra.fan360.ui.common.ScrollToTopDelegate
import si.telmetra.fan360.ui.matches.MatchesFragment
import si.telmetra.fan360.ui.news.NewsFragment
import si.telmetra.fan360.ui.onboarding.IntroActivity
import si.telmetra.fan360.ui.rewards.RewardsFragment
import org.jetbrains.anko.textColorResource

/**
 * The tab host: matches, news and rewards. A first launch goes to the intro instead.
 */
class MainActivity : BaseActivity() {

    /**
     * -1 means that no tab is shown yet, so the first selectTab(0) neither scrolls nor finds a
     * fragment to hide.
     */
    private var currentTab = -1

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing preference counts as a first launch because the default is true.
        if (prefs.getBoolean("FIRST_LAUNCH", true)) {
            IntroActivity.start(this)
            finish()
            return
        }
        // The click index follows the order of tabs(), which has to match the when branches in
        // selectTab.
        tabs().forEachIndexed { index, tab -> tab.setOnClickListener { selectTab(index) } }
        selectTab(0)
        // Runs after selectTab(0), so currentTab points at a fragment that has already been
        // committed.
        reloadIfNotified(intent)
    }

    /**
     * A new intent delivered to the running activity is checked for the notification flag the same
     * way.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        reloadIfNotified(intent)
    }

    /** A tap on a notification brings fresh data, so the shown tab reloads. */
    private fun reloadIfNotified(intent: Intent?) {
        // A null intent or a missing extra compares as false, so nothing reloads.
        if (intent?.getBooleanExtra(NOTIFICATION_EXTRA, false) == true) {
            (fragment(currentTab) as? ReceiveDataRefreshNotification)?.reloadData()
        }
    }

    private fun tabs(): List<TextView> = listOf(tabMatches, tabNews, tabRewards)

    /**
     * The tag has to match the one given in selectTab's add; fragment(-1) returns null.
     */
    private fun fragment(index: Int): Fragment? = supportFragmentManager.findFragmentByTag("tab$index")

    /** Shows the tab's fragment, creating it the first time; selecting the shown tab scrolls it to the top. */
    fun selectTab(index: Int) {
        // Tapping the tab that is already shown does not switch tabs; it scrolls that tab's
        // fragment to the top if the fragment supports it.
        if (index == currentTab) {
            (fragment(index) as? ScrollToTopDelegate)?.scrollToTop()
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        fragment(currentTab)?.let { transaction.hide(it) }
        val shown = fragment(index)
        // The first visit to a tab creates its fragment; any index other than 0 or 1 gets
        // RewardsFragment.
        if (shown == null) {
            val created = when (index) {
                0 -> MatchesFragment()
                1 -> NewsFragment()
                else -> RewardsFragment()
            }
            transaction.add(R.id.tabContainer, created, "tab$index")
        } else {
            transaction.show(shown)
        }
        // commitNow applies the change at once, so fragment(index) can find the new fragment right
        // after this call.
        transaction.commitNow()
        currentTab = index
        // Only the selected tab gets the selected colour; the other two are reset.
        tabs().forEachIndexed { i, tab ->
            tab.textColorResource = if (i == index) R.color.tab_selected else R.color.tab_unselected
        }
    }

    /** TournamentsActivity is started on this activity, so its result goes on to the tabs. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment in the manager receives the result, including hidden ones, and each
        // decides whether the request code is its own.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val NOTIFICATION_EXTRA = "ui.MainActivity_isNotificationExtra"
    }
}
