/*
 * Hosts a NewsListFragment for one news category. start puts the category's ordinal into the
 * launch intent. onCreate copies that value into the fragment's "category" argument and adds the
 * fragment only on first creation.
 */
package si.telmetra.fan360.ui.news

import android.content.Context
import android.content.Intent
import android.os.Bundle

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.news.models.NewsCategory

class NewsListActivity : BaseActivity() {

    private val newsListFragment by lazy { NewsListFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            val extras = intent.extras
            // Without extras the FOLLOWING category is used. With extras but no key, getInt
            // returns 0.
            val category: Int = if (extras != null) {
                extras.getInt(NEWS_CATEGORY_EXTRA)
            } else {
                NewsCategory.FOLLOWING.ordinal
            }

            val args = Bundle()
            args.putInt("category", category)
            newsListFragment.arguments = args

            supportFragmentManager.beginTransaction().add(R.id.container, newsListFragment, NewsListFragment.TAG)
                .commit()
        }

        app.component.inject(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_list
    }

    companion object {

        const val NEWS_CATEGORY_EXTRA = "ui.news.NewsListActivity_newsCategoryExtra"

        fun start(context: Context, category: NewsCategory) {
            val intent = Intent(context, NewsListActivity::class.java)
            // The category travels as its enum ordinal, so sender and receiver depend on the same
            // NewsCategory order.
            intent.putExtra(NewsListActivity.NEWS_CATEGORY_EXTRA, category.ordinal)
            context.startActivity(intent)
        }
    }
}
