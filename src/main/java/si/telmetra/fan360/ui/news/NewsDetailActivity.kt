/*
 * Shows a single news article, either from a NewsItem passed in the launching intent or, when that
 * extra holds only an id string, from the item NewsDetailViewModel loads. onCreate sets up the
 * toolbar, the horizontal related-news list and a scroll listener, reads the extras, then
 * initialises the view model with NewsDetailParams whose loadNews flag tells it whether to fetch.
 * It then observes the related and newsItem LiveData. The item last shown is kept in the newsItem
 * field so the share menu can share its title and log a Firebase share event.
 */
package si.telmetra.fan360.ui.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.activity_news_detail.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setBackgroundColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.news.models.NewsCategory

class NewsDetailActivity : BaseActivity() {

    companion object {
        /**
         * This key carries either a Parcelable NewsItem, as put by start, or a plain id String;
         * onCreate tries the Parcelable first.
         */
        const val NEWS_EXTRA = "ui.news.NewsDetailActivity_newsExtra"
        const val NEWS_CATEGORY_EXTRA = "ui.news.NewsDetailActivity_newsCategoryExtra"
        const val IS_NOTIFICATION_EXTRA = "ui.news.NewsDetailActivity_isNotificationExtra"

        /**
         * The whole item is passed, so the new screen can render at once without a load; the
         * category may be null and is handed on to related-item clicks.
         */
        fun start(context: Context, newsItem: NewsItem, newsCategory: NewsCategory?) {
            val intent = context.intentFor<NewsDetailActivity>()
            intent.putExtra(NEWS_EXTRA, newsItem)
            intent.putExtra(NEWS_CATEGORY_EXTRA, newsCategory)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: NewsDetailViewModel
    private val relatedAdapter = RelatedNewsAdapter()

    private var newsCategory: NewsCategory? = null
    private var newsItem: NewsItem? = null
    private var newsId: String? = null
    /**
     * Tracks the current toolbar colour so the scroll listener switches to blue only once when
     * leaving the top, not on every scroll event.
     */
    private var toolbarBackgroundTransparent = true
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_news_detail, menu)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before prefs and viewModelFactory are used below.
        app.component.inject(this)
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val userId = prefs.getString("USER_ID", null)
            if (userId != null) {
                firebaseAnalytics?.setUserId(userId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //setup toolbar
        setSupportActionBar(toolbar)
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        //setup related news
        rvRelated.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvRelated.adapter = relatedAdapter
        rvRelated.isNestedScrollingEnabled = false
        // Clicking a related item opens another instance of this activity with the same category.
        relatedAdapter.setItemClickListener { item, _, _ ->
            if (item is RelatedDataItem) {
                start(this, item.newsItem, newsCategory)
            }
        }

        //toolbar background follows scroll position
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // Example: when scrollY goes from 0 to 40, the toolbar turns blue and the flag becomes
            // false, so later scrolls do nothing; back at 0 it becomes transparent again. The else
            // branch runs on every scroll event at the top, whatever the flag.
            if (toolbarBackgroundTransparent && scrollView.scrollY >= 1) {
                toolbarBackgroundTransparent = false
                toolbar.setBackgroundColorResource(R.color.toolbar_blue)
            } else if (scrollView.scrollY < 1) {
                toolbarBackgroundTransparent = true
                toolbar.setBackgroundColorResource(android.R.color.transparent)
            }
        }

        //read params
        newsCategory = intent.extras?.getSerializable(NEWS_CATEGORY_EXTRA) as? NewsCategory
        newsItem = intent.extras?.getParcelable(NEWS_EXTRA)
        // With no Parcelable present, the same key is read as an id string.
        if (newsItem == null) newsId = intent.extras?.getString(NEWS_EXTRA)
        else newsId = newsItem!!.newsItemId

        //viewModel init
        viewModel = ViewModelProvider(this, viewModelFactory).get(NewsDetailViewModel::class.java)
        if (newsItem != null) {
            // loadNews is false because the passed item is rendered directly below.
            viewModel.init(NewsDetailParams(newsId!!, newsCategory, false))
            setupNews(newsItem!!)
        } else if (newsId != null) {
            // loadNews is true here, so the content arrives later through the newsItem observer.
            viewModel.init(NewsDetailParams(newsId!!, newsCategory, true))
            // Notification analytics are logged only for id-only launches flagged as coming from a
            // notification.
            if (intent.extras?.getBoolean(IS_NOTIFICATION_EXTRA, false) == true) {
                val bundle = Bundle()
                bundle.putString("notification_opened", "notification_opened")
                try {
                    firebaseAnalytics?.logEvent("notification_opened", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                viewModel.logNotificationEvent(newsId!!)
            }
        }

        //observe viewModel
        viewModel.related.observe(this, Observer {
            try {
                // Each related NewsItem is wrapped in RelatedDataItem, the type the click listener
                // checks for, and the section title is hidden when the list is empty.
                relatedAdapter.setItems(it.map { RelatedDataItem(it) }.toMutableList())
                if (it.isEmpty()) tvRelatedTitle.visibility = View.GONE
                else tvRelatedTitle.visibility = View.VISIBLE
                relatedAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        viewModel.newsItem.observe(this, Observer {
            // Stored so that sharing uses the loaded item.
            newsItem = it
            setupNews(it)
        })
    }

    private fun setupNews(newsItem: NewsItem) {
        tvTitle.text = newsItem.title
        tvDate.text = newsItem.date
        tvContent.text = newsItem.content
        tvSource.text = newsItem.sourceTitle
        // The nophotos placeholder fills ivCover until the image loads.
        Glide.with(this).load(newsItem.imageUrl).apply(RequestOptions().centerCrop().placeholder(R.drawable.nophotos)).into(ivCover)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.share_option -> {
                val currentItem = newsItem
                // Until an item is known, share does nothing but still consumes the menu event.
                if (currentItem != null) {
                    logFirebaseEvent(currentItem)
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.type = "text/plain"

                    // Only the title is shared as the text.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Fan 360")
                    sendIntent.putExtra(Intent.EXTRA_TEXT, currentItem.title)
                    startActivity(Intent.createChooser(sendIntent, "Choose sharing method"))
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Logs the standard SHARE event with the item id, title and content type "news"; any failure
     * is only printed.
     */
    private fun logFirebaseEvent(news: NewsItem) {
        try {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, news.newsItemId)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, news.title)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "news")
            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SHARE, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
