/*
 * Shows the rewards page as formatted HTML text, fed by the LiveData of RewardsViewModel. The
 * screen starts in a loading state, then the content observer either fills the text view and shows
 * it, or falls back to the empty state. A separate error observer forces a logout on AUTH errors
 * and shows a toast for any other error. Both observers are tied to the fragment's lifecycle, so
 * they only receive values while it is active.
 */
package si.telmetra.fan360.ui.rewards

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import si.telmetra.fan360.R
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.Util

class RewardsFragment : BaseFragment() {

    private lateinit var viewModel: RewardsViewModel

    /**
     * Looked up lazily on first use, which is the first content delivery, so the layout must
     * already be inflated by then.
     */
    private val tvContent: TextView by lazy {
        layout.findViewById(R.id.tvContent) as TextView
    }

    override fun getLayoutId() = R.layout.fragment_rewards

    /**
     * The spinner stays until the content observer switches to either the content or the empty
     * state.
     */
    override fun initUI() {
        showLoading()
    }

    companion object {
        val TAG = "RewardsFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this, viewModelFactory).get(RewardsViewModel::class.java)

        // A null value, which the view model posts for every non-success result, shows the empty
        // state with the generic no-data message.
        viewModel.content.observe(this, Observer { content ->
            content?.let {
                // From API 24 the two-argument fromHtml with compact mode is used, and older
                // devices use the single-argument form.
                tvContent.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(it)
                }

                showContent()
            } ?: showEmpty(R.string.general_no_data_error, true)
        })

        viewModel.error.observe(this, Observer { error ->
            error?.let {
                when {
                    it.errorType == ErrorType.AUTH -> {
                        // Inside this block it is the activity, which is what forceLogout
                        // receives.
                        activity?.let {
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                Util.forceLogout(prefs, it)
                            }
                        }
                    }
                    else -> {
                        activity?.run {
                            // Inside run, this is the activity, so the fragment is named
                            // explicitly to read the fallback string, while it is still the error.
                            Toast.makeText(this, it.message ?: this@RewardsFragment.getString(R.string.general_no_data_error), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })

        app.component.inject(this)
    }
}
