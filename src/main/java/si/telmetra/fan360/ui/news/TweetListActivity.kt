/*
 * Hosts a TweetListFragment in fragmentContainer and offers start() to launch the activity.
 */
package si.telmetra.fan360.ui.news

import android.content.Context
import android.os.Bundle

import org.jetbrains.anko.startActivity

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity

class TweetListActivity : BaseActivity() {

    /**
     * The fragment is created once, on first access.
     */
    private val tweetListFragment by lazy { TweetListFragment() }

    override fun getLayoutId(): Int = R.layout.activity_tweet_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, tweetListFragment, TweetListFragment.TAG)
                .commitAllowingStateLoss()
        }

        app.component.inject(this)
    }

    companion object {
        fun start(context: Context) = context.startActivity<TweetListActivity>()

    }
}
