/*
 * Shows a pull-to-refresh list of tweets. onCreate gets the NewsViewModel, starts loading with
 * initTweetList, and observes tweetList and status. Each new list is wrapped in TweetDataItems and
 * handed to the adapter. Both a new list and an ERROR or FINISHED status stop the refresh spinner
 * and replace the loading view with the content. initUI wires the RecyclerView and the swipe
 * gesture, whose reloadTweets results come back through the same observers.
 */
package si.telmetra.fan360.ui.news

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.videos.WebPlayerActivity
import si.telmetra.fan360.ui.viewmodel.BaseViewModel

class TweetListFragment : BaseFragment() {

    companion object {
        val TAG = "TweetListFragment"
    }

    private lateinit var viewModel: NewsViewModel

    /**
     * The view is looked up from layout on first use, so it must not be touched before the layout
     * exists.
     */
    private val rvItems: RecyclerView
            by lazy { layout.findViewById<View>(R.id.rvItems) as RecyclerView }

    private val swipeRefresh: SwipeRefreshLayout
            by lazy { layout.findViewById<View>(R.id.swipeRefresh) as SwipeRefreshLayout }

    private val adapter = TweetListAdapter()

    override fun getLayoutId() = R.layout.fragment_tweet_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // viewModelFactory is read here, before the inject call at the end of onCreate.
        viewModel = ViewModelProvider(this, viewModelFactory).get(NewsViewModel::class.java)
        viewModel.initTweetList()

        viewModel.tweetList.observe(this, Observer { tweets ->
            try {
                adapter.setItems(tweets.map { item -> TweetDataItem(item) }.toMutableList())
                // The whole list is replaced, so every row is redrawn.
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            swipeRefresh.isRefreshing = false
            showContent()
        })

        viewModel.status.observe(this, Observer {
            // A null event or null content leaves the observer at once. Statuses other than ERROR
            // and FINISHED change nothing.
            when (it?.contentIfNotHandled?.status ?: return@Observer) {
                BaseViewModel.RequestStatus.ERROR, BaseViewModel.RequestStatus.FINISHED -> {
                    swipeRefresh.isRefreshing = false
                    showContent()
                }
                else -> {
                }
            }
        })

        app.component.inject(this)
    }

    override fun initUI() {
        // The loading state lasts until one of the observers calls showContent.
        showLoading(true)

        rvItems.apply {
            layoutManager = LinearLayoutManager(this@TweetListFragment.context, RecyclerView.VERTICAL, false)
            adapter = this@TweetListFragment.adapter
            isNestedScrollingEnabled = false
        }

        adapter.setItemClickListener { item: FanDataItem, _: Int, _: Int ->
            when (item) {
                is NewsDataItem -> {
                    // When newsItem and its videos are non-null, the first video plays. Otherwise
                    // the detail screen opens under the TWEETS category.
                    val video = item.newsItem?.videos?.first()
                    if (video != null) {
                        WebPlayerActivity.start(this.context!!, video)
                    } else {
                        NewsDetailActivity.start(this.context!!, item.newsItem!!, NewsCategory.TWEETS)
                    }
                }
            }
        }

        // The spinner set by the swipe is cleared by the tweetList or status observer once the
        // reload reports back.
        swipeRefresh.setOnRefreshListener { viewModel.reloadTweets() }
    }
}
