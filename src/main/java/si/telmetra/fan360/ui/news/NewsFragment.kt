/*
 * Shows NewsViewModel's landing data: five horizontal sections, a current match row and an ad
 * banner. showSection attaches each adapter and keeps it filled from its LiveData, mapping raw
 * items to data items through the given function. Item taps go through openNews, and section
 * titles open the full lists. MainActivity reaches this fragment through reloadData, which reloads
 * the landing page, and scrollToTop. Pull to refresh also uses reloadData, and the spinner stops
 * when the following section's request finishes.
 */
package si.telmetra.fan360.ui.news

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.fragment_news.*
import si.telmetra.fan360.R
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.common.ReceiveDataRefreshNotification
import si.telmetra.fan360.ui.common.ScrollToTopDelegate
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.matches.MatchDetailActivity
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.videos.WebPlayerActivity
import si.telmetra.fan360.ui.viewmodel.BaseViewModel

/**
 * The news tab: the landing sections of NewsViewModel, each with a title that opens its full list.
 */
class NewsFragment : BaseFragment(), ReceiveDataRefreshNotification, ScrollToTopDelegate {

    /**
     * Set in onCreate; initUI reads it, so initUI must not run before onCreate.
     */
    private lateinit var viewModel: NewsViewModel

    /**
     * Adapters are created with the fragment, not its view; showSection attaches them to each new
     * view.
     */
    private val followingAdapter = FollowingAdapter()
    private val trendingAdapter = TrendingAdapter()
    private val rumorsAdapter = RumorsAdapter()
    private val videosAdapter = VideosAdapter()
    private val tweetAdapter = TweetAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_news

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the data survives a rebuilt view but not a new fragment.
        viewModel = ViewModelProvider(this, viewModelFactory).get(NewsViewModel::class.java)
    }

    override fun initUI() {
        showSection(rvFollowing, followingAdapter, viewModel.following) { FollowingDataItem(it) }
        showSection(rvTrending, trendingAdapter, viewModel.trending) { TrendingDataItem(it) }
        showSection(rvRumors, rumorsAdapter, viewModel.rumors) { RumorDataItem(it) }
        showSection(rvVideos, videosAdapter, viewModel.videos) { VideoDataItem(it) }
        showSection(rvTweets, tweetAdapter, viewModel.tweets) { TweetDataItem(it) }

        // Tweets have no item listener; only their title opens anything.
        followingAdapter.setItemClickListener { item, _, _ -> openNews(item.following, NewsCategory.FOLLOWING) }
        trendingAdapter.setItemClickListener { item, _, _ -> openNews(item.trending, NewsCategory.TRENDING) }
        rumorsAdapter.setItemClickListener { item, _, _ -> openNews(item.rumor, NewsCategory.RUMORS) }
        videosAdapter.setItemClickListener { item, _, _ -> openNews(item.video, NewsCategory.VIDEOS) }

        tvFollowingTitle.setOnClickListener { NewsListActivity.start(requireContext(), NewsCategory.FOLLOWING) }
        tvTrendingTitle.setOnClickListener { NewsListActivity.start(requireContext(), NewsCategory.TRENDING) }
        tvRumorsTitle.setOnClickListener { NewsListActivity.start(requireContext(), NewsCategory.RUMORS) }
        tvVideosTitle.setOnClickListener { NewsListActivity.start(requireContext(), NewsCategory.VIDEOS) }
        tvTweetsTitle.setOnClickListener { TweetListActivity.start(requireContext()) }

        // A null match hides both the title and the row.
        viewModel.match.observe(viewLifecycleOwner, Observer { match ->
            tvMatchTitle.visibility = if (match == null) View.GONE else View.VISIBLE
            llMatch.visibility = tvMatchTitle.visibility
            if (match != null) {
                tvMatchTeams.text = "${match.first.teamA} - ${match.first.teamB}"
                // A missing score shows as 0; homeScore null and awayScore 2 give "0 : 2".
                tvMatchScore.text = "${match.second.homeScore ?: 0} : ${match.second.awayScore ?: 0}"
                // The listener is set again on each emission, so it always opens the latest match.
                llMatch.setOnClickListener { MatchDetailActivity.start(requireContext(), match.first) }
            }
        })
        // A null value counts as false, which hides the banner.
        viewModel.displayAd.observe(viewLifecycleOwner, Observer { show ->
            bannerView.visibility = if (show == true) View.VISIBLE else View.GONE
            if (show == true) {
                // A new ad is requested every time true is emitted.
                bannerView.loadAd(AdRequest.Builder().build())
            }
        })
        // Only an AUTH error does anything here: it logs the user out. Other error types are
        // ignored.
        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            if (error?.errorType == ErrorType.AUTH) {
                Util.forceLogout(prefs, requireContext())
            }
        })

        swipeRefresh.setOnRefreshListener { reloadData() }
        // Only the following section's state is observed, so the spinner stops when that request
        // reports FINISHED, whichever section finishes last.
        viewModel.followingState.observe(viewLifecycleOwner, Observer {
            if (it?.peekContent()?.status == BaseViewModel.RequestStatus.FINISHED) swipeRefresh.isRefreshing = false
        })
    }

    /**
     * S is the view model's item type and T is the adapter's data item; toItem wraps each S into a
     * T.
     */
    private fun <S, T : FanDataItem> showSection(list: RecyclerView, adapter: BaseAdapter<T, *>,
                                                 data: LiveData<List<S>>, toItem: (S) -> T) {
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter
        data.observe(viewLifecycleOwner, Observer { news ->
            adapter.setItems((news ?: emptyList()).map(toItem).toMutableList())
            adapter.notifyDataSetChanged()
        })
    }

    /** A news item with a video plays it; others open the detail screen. */
    private fun openNews(newsItem: NewsItem, category: NewsCategory) {
        // Only the first video counts; a null or empty list opens the detail screen.
        val video = newsItem.videos?.firstOrNull()
        if (video != null) {
            WebPlayerActivity.start(requireContext(), video)
        } else {
            NewsDetailActivity.start(requireContext(), newsItem, category)
        }
    }

    override fun reloadData() {
        viewModel.reloadNewsLanding()
    }

    override fun scrollToTop() {
        scrollView.smoothScrollTo(0, 0)
    }
}
