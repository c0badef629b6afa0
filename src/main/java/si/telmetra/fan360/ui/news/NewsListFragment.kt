/*
 * Shows a paged news list for one category, which the user can narrow with a filter and refresh by
 * swiping or through an outside reload request. onCreate reads the category from the arguments,
 * gets NewsListViewModel, seeds it with params and sets up observers. These observers feed pages
 * to the adapter, switch between content and empty states, stop the refresh spinner and handle
 * errors. initUI then binds the RecyclerView and the click and refresh listeners. Every reload
 * goes through viewModel.reloadNews with the current category and filter. A reloadData call that
 * arrives before the view model exists is held in needReload until onResume.
 */
package si.telmetra.fan360.ui.news

import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import si.telmetra.fan360.R
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.ReceiveDataRefreshNotification
import si.telmetra.fan360.ui.common.ScrollToTopDelegate
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.news.models.NewsFilter
import si.telmetra.fan360.ui.videos.WebPlayerActivity
import si.telmetra.fan360.ui.viewmodel.BaseViewModel

class NewsListFragment : BaseFragment(), ReceiveDataRefreshNotification, ScrollToTopDelegate {
    private lateinit var viewModel: NewsListViewModel
    /**
     * Set by reloadData when the view model is not yet initialized; onResume clears it and runs
     * the postponed reload once.
     */
    private var needReload: Boolean = false

    /**
     * Resolved lazily from layout, so it must not be touched before the layout is inflated; initUI
     * is its first user.
     */
    private val rvItems: RecyclerView by lazy {
        layout.findViewById(R.id.rvItems) as RecyclerView
    }

    private val swipeRefresh: SwipeRefreshLayout by lazy {
        layout.findViewById(R.id.swipeRefresh) as SwipeRefreshLayout
    }

    private val adapter = NewsListAdapter()

    private var category = NewsCategory.FOLLOWING
    /**
     * Starts at ALL and changes only through the adapter's filter callback, and every reload sends
     * it together with category.
     */
    private var filter = NewsFilter.ALL

    override fun getLayoutId(): Int = R.layout.fragment_news_list

    override fun initUI() {
        showLoading(true)

        rvItems.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvItems.adapter = adapter
        rvItems.isNestedScrollingEnabled = false

        adapter.itemClickListener = { item, position, code ->
            // Position -1 marks a filter change, the third value is then the filter ordinal
            if (position == -1) {
                val itemFilter = NewsFilter.fromOrdinal(code)
                // Choosing the filter that is already active is ignored, so it causes no reload
                // and no loading state.
                if (itemFilter != filter) {
                    filter = itemFilter
                    showLoading(false)
                    viewModel.reloadNews(NewsListParams(category, filter))
                }
            } else {
                if (item is NewsDataItem) {
                    // An item with at least one video opens its first video URL in the web player.
                    // Otherwise the detail screen opens, which asserts newsItem is non-null.
                    val url = item.newsItem?.videos?.firstOrNull()
                    if (url != null) {
                        WebPlayerActivity.start(context!!, url)
                    } else {
                        NewsDetailActivity.start(context!!, item.newsItem!!, category)
                    }
                }
            }
        }

        // Setup refresh listener which triggers new data loading
        swipeRefresh.setOnRefreshListener {
            // Clears the old error text so a stale message does not stay beside newly loaded data.
            view!!.findViewById<TextView>(R.id.errorMessage).text = ""
            viewModel.reloadNews(NewsListParams(category, filter))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the FOLLOWING ordinal is used; if arguments exist but lack the key,
        // Bundle.getInt yields 0.
        category = NewsCategory.fromOrdinal(arguments?.getInt("category") ?: NewsCategory.FOLLOWING.ordinal)

        // Get reference to the view model
        viewModel = ViewModelProvider(this, viewModelFactory).get(NewsListViewModel::class.java)
        // Send input to view model
        viewModel.init(NewsListParams(category))

        // Define observers
        // Observe loaded list data and update adapter
        viewModel.newsList.observe(this, Observer {
            adapter.submitList(it)
            // Any delivered list, even an empty one, ends a swipe refresh in progress.
            swipeRefresh.isRefreshing = false
        })

        viewModel.numNewsResults.observe(this, Observer { count ->
            if (count == null || count != 0) {
                showContent()
            } else {
                showEmpty(R.string.no_news, false)
            }
        })

        viewModel.status.observe(this, Observer {
            // Status arrives wrapped in an Event, and a null contentIfNotHandled skips the update
            // entirely.
            val status = it?.contentIfNotHandled ?: return@Observer
            when (status.status) {
                BaseViewModel.RequestStatus.FINISHED -> {
                    swipeRefresh.isRefreshing = false
                    view!!.findViewById<TextView>(R.id.errorMessage).text = ""
                }
                BaseViewModel.RequestStatus.ERROR -> swipeRefresh.isRefreshing = false
                else -> {}
            }
        })

        // Observe for errors
        viewModel.error.observe(this, Observer {
            if (it == null) return@Observer

            // AUTH errors log out only while the lifecycle is at least STARTED. Other errors show
            // their own message or the general server error as a fallback.
            if (it.errorType == ErrorType.AUTH) {
                val activity = activity ?: return@Observer
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    Util.forceLogout(prefs, activity)
                }
            } else {
                val message = it.message ?:
                    getString(R.string.error_server_general)

                showError(message, false)
            }
        })

        app.component.inject(this)
    }

    override fun onResume() {
        super.onResume()
        if (needReload) {
            needReload = false
            viewModel.reloadNews(NewsListParams(category, filter))
        }
    }

    override fun scrollToTop() {
        rvItems.smoothScrollToPosition(0)
    }

    override fun reloadData() {
        // reloadData can be called before onCreate has created the view model, so the request is
        // deferred instead.
        if (::viewModel.isInitialized) {
            view?.findViewById<TextView>(R.id.errorMessage)?.text = ""
            viewModel.reloadNews(NewsListParams(category, filter))
        } else {
            needReload = true
        }
    }

    companion object {
        val TAG = "NewsListFragment"
    }
}
