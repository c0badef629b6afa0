/*
 * Drives the news screens against the API server that TestSupport reaches, checking both what the
 * screens show and which HTTP requests they send. Each test logs in, builds MainActivity or a news
 * activity, and then polls with waitUntil, because loads finish on other threads. Taps are checked
 * through the next intent the activity started. Requests are caught by a java.util.logging handler
 * on the logger named after OkHttpClient. The handler is attached in setUp and removed in
 * tearDown, so the shared requests list fills only while a test runs, and sent() filters it by
 * endpoint path.
 */
package si.telmetra.fan360.news

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import androidx.paging.PositionalDataSource
import com.squareup.moshi.Moshi
import io.reactivex.disposables.CompositeDisposable
import android.os.Looper
import android.view.ViewTreeObserver
import java.time.Duration
import androidx.appcompat.widget.Toolbar
import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.onboarding.models.OnboardingType
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import si.telmetra.fan360.R
import si.telmetra.fan360.TestSupport
import si.telmetra.fan360.TestSupport.waitUntil
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.matches.MatchDetailActivity
import si.telmetra.fan360.ui.news.NewsDataItem
import si.telmetra.fan360.ui.news.NewsDataSource
import si.telmetra.fan360.ui.news.NewsDetailActivity
import si.telmetra.fan360.ui.news.NewsListParams
import si.telmetra.fan360.ui.news.NewsListActivity
import si.telmetra.fan360.ui.news.TweetListActivity
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.onboarding.OnboardingActivity
import si.telmetra.fan360.ui.settings.SettingsActivity
import si.telmetra.fan360.ui.videos.WebPlayerActivity
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * RobolectricTestRunner supplies the Android framework on the JVM, so activities can be built and
 * their views clicked without a device.
 */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /** The request lines ("--> GET url") the app's HTTP client logs. */
    private val requests = mutableListOf<String>()
    /**
     * LogManager holds loggers weakly, so keeping this reference keeps the same Logger, with the
     * handler added in setUp, alive for the whole test.
     */
    private val okLog = Logger.getLogger(OkHttpClient::class.java.name)
    /**
     * Keeps only request-start lines and drops responses and bodies. The lock is needed because
     * records arrive from whatever thread runs the call while the test thread reads the list.
     */
    private val recorder = object : Handler() {
        override fun publish(record: LogRecord) {
            synchronized(requests) { if (record.message.startsWith("--> ")) requests += record.message }
        }
        override fun flush() {}
        override fun close() {}
    }

    /**
     * Logs in before any activity is built, since the screens start with a session. The recorder
     * is added afterwards, so any requests the login makes are not counted.
     */
    @Before
    fun setUp() {
        TestSupport.logIn()
        okLog.addHandler(recorder)
    }

    @After
    fun tearDown() {
        // The logger is shared by the whole JVM, so removing the handler keeps later tests'
        // traffic out of this instance's list.
        okLog.removeHandler(recorder)
    }

    /**
     * Requiring "/" before the path and "?" after it keeps one endpoint name from matching inside
     * another. For example, "latest-news" matches "--> GET …/latest-news?NewsType=following…".
     * Only requests that carry a query string are counted.
     */
    private fun sent(path: String) = synchronized(requests) { requests.filter { "/$path?" in it } }

    /**
     * setup() runs the activity through create, start and resume before the tab is clicked. The
     * news fragment is found by its tag "tab1", so this breaks if that tag changes. The activity
     * is returned too, because the started intents are read from it.
     */
    private fun newsTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.tabNews).performClick()
        return main to main.supportFragmentManager.findFragmentByTag("tab1")!!.requireView()
    }

    /** Lays the list out and returns its row at [position]. */
    private fun row(list: RecyclerView, position: Int): View {
        // RecyclerView binds rows only once it is measured and laid out. An exact 1080×20000 size
        // leaves room for every row the tests read, so findViewHolderForAdapterPosition finds them
        // without scrolling. A row outside that height gives null and fails the !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * A list with no adapter yet counts as 0, so waitUntil can poll it before its data arrives.
     */
    private fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Robolectric queues started intents. This pops the next one, asserts that it targets T, and
     * returns it for extras or for building that activity. Each call consumes one intent, so calls
     * must follow the clicks in the same order.
     */
    private inline fun <reified T : Activity> opened(from: Activity): Intent {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return intent
    }

    /**
     * Pulls the SwipeRefreshLayout found under view as a user would, through TestSupport.
     */
    private fun refresh(view: View) = TestSupport.pullToRefresh(view.findViewById(R.id.swipeRefresh))

    @Test
    fun newsTabShowsTheSectionsAndOpensTheirScreens() {
        val (main, tab) = newsTab()
        val lists = listOf(R.id.rvFollowing, R.id.rvTrending, R.id.rvRumors, R.id.rvVideos, R.id.rvTweets)
            .map { tab.findViewById<RecyclerView>(it) }
        // Each section loads through its own request, so the wait covers all five lists and the
        // match card.
        waitUntil { lists.all { count(it) > 0 } && tab.findViewById<View>(R.id.llMatch).visibility == View.VISIBLE }
        // Row counts per section as the server returns them: following, trending, rumors, videos,
        // tweets.
        assertEquals(listOf(10, 10, 6, 5, 10), lists.map { count(it) })
        assertEquals("Arsenal edge closer to the title race after training boost", text(row(lists[0], 0), R.id.tvTitle))

        row(lists[0], 0).performClick()
        // A Following row passes its category as a Serializable extra, whereas the Rumors title
        // below passes the category's ordinal as an int.
        assertEquals(NewsCategory.FOLLOWING, opened<NewsDetailActivity>(main).getSerializableExtra(NewsDetailActivity.NEWS_CATEGORY_EXTRA))
        row(lists[3], 0).performClick()
        // Video rows open the web player on the item's embed URL rather than the news detail.
        assertEquals("http://localhost:8360/media/videos/embed/n003", opened<WebPlayerActivity>(main).getStringExtra(WebPlayerActivity.URL_EXTRA))
        tab.findViewById<View>(R.id.tvRumorsTitle).performClick()
        assertEquals(NewsCategory.RUMORS.ordinal, opened<NewsListActivity>(main).getIntExtra(NewsListActivity.NEWS_CATEGORY_EXTRA, -1))
        tab.findViewById<View>(R.id.tvTweetsTitle).performClick()
        opened<TweetListActivity>(main)
        tab.findViewById<View>(R.id.llMatch).performClick()
        opened<MatchDetailActivity>(main)

        // Clearing first makes the count at the end cover only the refresh.
        requests.clear()
        refresh(tab)
        // The refresh empties the Following list at once, then reloads it with exactly one
        // following request.
        assertEquals(0, count(lists[0]))
        waitUntil { count(lists[0]) == 10 }
        assertEquals(1, sent("latest-news").count { "NewsType=following" in it })
    }

    /**
     * Taps a section title on the news tab, then builds NewsListActivity from the intent that tap
     * started, so the list gets the extras the app itself passes.
     */
    private fun openList(title: Int): Pair<NewsListActivity, RecyclerView> {
        val (main, tab) = newsTab()
        tab.findViewById<View>(title).performClick()
        val list = Robolectric.buildActivity(NewsListActivity::class.java, opened<NewsListActivity>(main)).setup().get()
        return list to list.findViewById(R.id.rvItems)
    }

    @Test
    fun followingListFiltersRefreshesAndOpensItsButtonsAndRows() {
        val (list, rv) = openList(R.id.tvFollowingTitle)
        waitUntil { count(rv) == 10 }
        // Row 0 holds the header, with the title, filter pills, avatar and edit link, and the news
        // rows follow it.
        assertEquals("Following", text(row(rv, 0), R.id.tvHeaderTitle))

        row(rv, 0).findViewById<View>(R.id.pillPlayers).performClick()
        // The players pill reloads with Filter=players, and for this account that leaves two rows.
        waitUntil { count(rv) == 2 }
        assertTrue(sent("latest-news").last().contains("Filter=players"))
        row(rv, 1).findViewById<View>(R.id.clContainer).performClick()
        // The detail receives the whole NewsItem parcelable, not only its id.
        assertEquals("n037", opened<NewsDetailActivity>(list).getParcelableExtra<NewsItem>(NewsDetailActivity.NEWS_EXTRA)!!.newsItemId)

        row(rv, 0).findViewById<View>(R.id.pillTeams).performClick()
        // Switching to teams brings back ten rows. Row 3 is a video item, so it opens the web
        // player.
        waitUntil { count(rv) == 10 }
        row(rv, 3).findViewById<View>(R.id.clContainer).performClick()
        assertEquals("http://localhost:8360/media/videos/embed/n013", opened<WebPlayerActivity>(list).getStringExtra(WebPlayerActivity.URL_EXTRA))
        row(rv, 0).findViewById<View>(R.id.btnAvatar).performClick()
        opened<SettingsActivity>(list)
        row(rv, 0).findViewById<View>(R.id.tvEdit).performClick()
        // The edit link reopens onboarding at team selection, passing the type as its ordinal.
        assertEquals(OnboardingType.SELECT_TEAM.ordinal, opened<OnboardingActivity>(list).getIntExtra(OnboardingActivity.ONBOARDING_TYPE_EXTRA, -1))

        requests.clear()
        // The swipe layout is searched for from the window's root view.
        refresh(list.window.decorView)
        waitUntil { sent("latest-news").isNotEmpty() && count(rv) == 10 }
        // The refresh keeps the last chosen filter, teams, in its first request.
        assertTrue(sent("latest-news").first().contains("NewsType=following&Filter=teams"))
    }

    @Test
    fun aListLongerThanTheFirstLoadOpensAndPagesOnAtItsEnd() {
        val name = "reader${System.nanoTime()}"   // newly registered: follows nothing, so Following lists all news
        TestSupport.fanService().userRegistration(name, "$name@fan360.example", "reader123", "en", "UTC").blockingGet()
        TestSupport.logIn("$name@fan360.example", "reader123")
        // Fetches up to 100 items directly to learn the full list. More than 40 are needed so that
        // the screen's first load of 40 cannot hold them all.
        val all = TestSupport.fanService().getNews("following", "all", 0, 100).blockingGet().news
        assertTrue(all.size > 40)
        val (_, rv) = openList(R.id.tvFollowingTitle)
        waitUntil { count(rv) == all.size }
        assertEquals(all[0].title, text(row(rv, 0), R.id.tvTitle))
        // The first load asks for Page=0 with NewsPerPage=40.
        assertTrue(sent("latest-news").any { it.endsWith("NewsType=following&Filter=all&Page=0&NewsPerPage=40") })
        // Binding the last row makes the paged list load the rest, and the wait ends once that row
        // shows the last title.
        waitUntil { text(row(rv, all.size - 1), R.id.tvTitle) == all.last().title }
        // The follow-up request sends Page=40, the number of items already loaded, so Page acts as
        // an offset rather than a page number.
        assertTrue(sent("latest-news").any { it.contains("NewsType=following&Filter=all&Page=40&") })
    }

    @Test
    fun theSecondPageContinuesTheFirst() {
        // Calls the data source directly, with no screen, for TRENDING, using its own disposable
        // bag and a plain Moshi.
        val source = NewsDataSource(TestSupport.fanService(), NewsListParams(NewsCategory.TRENDING), CompositeDisposable(), Moshi.Builder().build())
        val ids = mutableListOf<String>()
        // LoadInitialParams(0, 10, 10, true) asks for 10 items from position 0, with a page size
        // of 10 and placeholders allowed. Only the totalCount overload records ids, so the wait
        // never ends if the other one is used.
        source.loadInitial(PositionalDataSource.LoadInitialParams(0, 10, 10, true), object : PositionalDataSource.LoadInitialCallback<NewsDataItem>() {
            override fun onResult(data: List<NewsDataItem>, position: Int, totalCount: Int) { ids += data.map { it.newsItem!!.newsItemId } }
            override fun onResult(data: List<NewsDataItem>, position: Int) {}
        })
        waitUntil { ids.size == 10 }
        // The range starting at 10 has to continue exactly where the first load stopped.
        source.loadRange(PositionalDataSource.LoadRangeParams(10, 10), object : PositionalDataSource.LoadRangeCallback<NewsDataItem>() {
            override fun onResult(data: List<NewsDataItem>) { ids += data.map { it.newsItem!!.newsItemId } }
        })
        waitUntil { ids.size > 10 }
        // Both loads together must equal one direct request for 20 items from offset 0, in the
        // same order, so nothing is skipped or repeated at the seam.
        assertEquals(TestSupport.fanService().getNews("trending", "all", 0, 20).blockingGet().news.map { it.newsItemId }, ids)
    }

    @Test
    fun anEmptyListShowsNoNewsAndARefusedOneTheServersMessage() {
        TestSupport.logIn("pundit@fan360.example", "pundit123")
        val (list, rv) = openList(R.id.tvFollowingTitle)
        waitUntil { count(rv) > 0 }
        // For this account the players filter returns no news, and the screen shows the no_news
        // text in its error view.
        row(rv, 0).findViewById<View>(R.id.pillPlayers).performClick()
        waitUntil { list.findViewById<TextView>(R.id.errorMessage).text.isNotEmpty() }
        assertEquals(list.getString(R.string.no_news), text(list.window.decorView, R.id.errorMessage))

        // Builds the list for TWEETS directly, which no section title does. The server refuses
        // that type, and its message is shown as sent.
        val intent = Intent(list, NewsListActivity::class.java).putExtra(NewsListActivity.NEWS_CATEGORY_EXTRA, NewsCategory.TWEETS.ordinal)
        val refused = Robolectric.buildActivity(NewsListActivity::class.java, intent).setup().get()
        waitUntil { refused.findViewById<TextView>(R.id.errorMessage).text.isNotEmpty() }
        assertEquals("NewsType must be following, trending, rumors or videos", text(refused.window.decorView, R.id.errorMessage))
    }

    @Test
    fun newsDetailShowsTheItemItsRelatedNewsTheTintAndShare() {
        val (main, tab) = newsTab()
        val following = tab.findViewById<RecyclerView>(R.id.rvFollowing)
        waitUntil { count(following) > 0 }
        row(following, 0).performClick()
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, opened<NewsDetailActivity>(main)).setup().get()
        val related = detail.findViewById<RecyclerView>(R.id.rvRelated)
        waitUntil { count(related) > 0 }
        assertEquals("Arsenal edge closer to the title race after training boost", text(detail.window.decorView, R.id.tvTitle))
        assertEquals("Fan360", text(detail.window.decorView, R.id.tvSource))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tvRelatedTitle).visibility)
        // The detail asks once for related news, for the item's id with a count of 10.
        assertTrue(sent("related-news").single().contains("NewsID=n001&Count=10"))
        row(related, 0).performClick()
        opened<NewsDetailActivity>(detail)

        val toolbar = detail.findViewById<Toolbar>(R.id.toolbar)
        // Advances the main looper's clock by 100 ms, so work the detail posted with a delay runs
        // before the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        detail.findViewById<View>(R.id.scrollView).scrollTo(0, 200)
        // On a device the framework dispatches scroll-changed while drawing, which does not happen
        // here. This invokes the non-public dispatchOnScrollChanged so the toolbar's listeners run
        // now.
        ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged").apply { isAccessible = true }.invoke(toolbar.viewTreeObserver)
        // After a 200 px scroll the toolbar background has become the solid toolbar_blue colour.
        assertEquals(detail.getColor(R.color.toolbar_blue), (toolbar.background as ColorDrawable).color)

        // performIdentifierAction returns true only when the share item is handled. The share then
        // goes out as a chooser that wraps an intent whose text is the title.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.share_option, 0))
        val share = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals("Arsenal edge closer to the title race after training boost",
            share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Opens the detail from an id alone, as a notification does, so the screen has to fetch the
     * item. A non-empty title shows that the fetch finished. The extras block lets each test add
     * its own flags.
     */
    private fun detailById(id: String, extras: Intent.() -> Unit): NewsDetailActivity {
        val intent = Intent(TestSupport.app, NewsDetailActivity::class.java).putExtra(NewsDetailActivity.NEWS_EXTRA, id).apply(extras)
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        waitUntil { text(detail.window.decorView, R.id.tvTitle).isNotEmpty() }
        return detail
    }

    @Test
    fun aNotificationOpensTheDetailByIdAndLogsTheEvent() {
        val detail = detailById("n002") { putExtra(NewsDetailActivity.IS_NOTIFICATION_EXTRA, true) }
        assertEquals("Injury update: Ben Zamora back in full training", text(detail.window.decorView, R.id.tvTitle))
        waitUntil { sent("log-notification-event").isNotEmpty() }
        // Opening from a notification logs an OPEN event for type NEWS and this item id.
        assertTrue(sent("log-notification-event").single().contains("Action=OPEN&Type=NEWS&ItemId=n002"))
        // Opening by id costs exactly one news-detail request.
        assertEquals(1, sent("news-detail").size)
    }

    @Test
    fun rumorsUseRumorDetail() {
        val detail = detailById("n006") { putExtra(NewsDetailActivity.NEWS_CATEGORY_EXTRA, NewsCategory.RUMORS) }
        assertEquals("Real Madrid monitoring Ivan Quinn ahead of the window", text(detail.window.decorView, R.id.tvTitle))
        // With RUMORS the item comes from rumor-detail, and neither news-detail nor related-news
        // is asked.
        assertEquals(1, sent("rumor-detail").size)
        assertEquals(0, sent("news-detail").size + sent("related-news").size)
    }

    @Test
    fun tweetListShowsTheTweetsAndRefreshes() {
        val (main, tab) = newsTab()
        tab.findViewById<View>(R.id.tvTweetsTitle).performClick()
        val tweets = Robolectric.buildActivity(TweetListActivity::class.java, opened<TweetListActivity>(main)).setup().get()
        val rv = tweets.findViewById<RecyclerView>(R.id.rvItems)
        // The tweet list fills with twelve tweets from the server.
        waitUntil { count(rv) == 12 }
        assertTrue(text(row(rv, 0), R.id.tvContent).isNotEmpty())
        requests.clear()
        refresh(tweets.window.decorView)
        waitUntil { sent("tweets").isNotEmpty() && count(rv) == 12 }
        // The refresh sends one tweets request with Count=100.
        assertTrue(sent("tweets").single().contains("Count=100"))
    }

    @Test
    fun webPlayerLoadsTheVideo() {
        val (main, tab) = newsTab()
        val videos = tab.findViewById<RecyclerView>(R.id.rvVideos)
        waitUntil { count(videos) > 0 }
        row(videos, 0).performClick()
        val player = Robolectric.buildActivity(WebPlayerActivity::class.java, opened<WebPlayerActivity>(main)).setup().get()
        // The player hands the embed URL from its intent straight to its WebView.
        assertEquals("http://localhost:8360/media/videos/embed/n003", shadowOf(player.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
