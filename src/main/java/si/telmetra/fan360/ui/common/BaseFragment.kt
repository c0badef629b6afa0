/*
 * Wraps each subclass screen in a shared shell with loading, empty/error and content areas, and
 * switches between them through the DataProgressListener calls. onCreate injects dependencies from
 * the application component, onCreateView builds the shell and puts the view from getLayoutId
 * inside it, and onViewCreated then calls initUI, so subclasses can use injected fields and their
 * views there. Each state method first hides all three areas, then shows only the ones it needs. A
 * back press goes to the activity first, then to this fragment's child back stack.
 */
package si.telmetra.fan360.ui.common

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.squareup.moshi.Moshi
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import si.telmetra.fan360.R
import si.telmetra.fan360.network.FanService
import si.telmetra.fan360.network.ImageDownloadService
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.viewmodel.ViewModelFactory

abstract class BaseFragment: Fragment(), DataProgressListener {

    /**
     * Set by the inject call in onCreate; reading any injected field before that throws an
     * uninitialized-property exception.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var apiService: FanService

    @Inject
    lateinit var prefs: SharedPreferences

    @Inject
    lateinit var moshi: Moshi

    @Inject
    lateinit var imageDownloadService: ImageDownloadService

    /**
     * Resolved on first read, so it needs the fragment attached to a BaseActivity; any other host
     * makes the cast throw.
     */
    protected val app: FanApplication by lazy {
        (activity as BaseActivity).app
    }

    protected val mDisposable = CompositeDisposable()


    /**
     * Set in onCreateView: layout is the shell and contentLayout the frame holding the subclass
     * view; the state methods read both.
     */
    protected lateinit var layout: View
    protected lateinit var contentLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initUI so subclasses find their dependencies ready.
        app.component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        layout = inflater.inflate(R.layout.fragment_base, container, false)
        // With no parent the inflated view comes back unattached, and is then added to the shell's
        // content frame.
        val contentView = inflater.inflate(getLayoutId(), null, true)
        contentLayout = layout.findViewById(R.id.contentLayout)
        contentLayout.addView(contentView)

        return layout
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    /**
     * Returns true when the press was consumed: first by the activity for the child fragments,
     * then by popping one child back stack entry while this fragment is the visible one.
     */
    open fun onBackPressed(): Boolean {
        if ((activity as BaseActivity).handleBackPressed(childFragmentManager)) {
            return true
        }

        if (userVisibleHint) {
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
                return true
            }
        }
        return false
    }

    override fun showLoading(hideContent: Boolean) {
        // Resets loading, empty and content areas to gone, so only what the lines below set stays
        // visible.
        hideAll()

        val loadingLayout: LinearLayout = requireView().findViewById(R.id.loadingLayout)
        loadingLayout.visibility = View.VISIBLE
        // Passing false keeps the current content visible beside the loading indicator.
        contentLayout.visibility = if (hideContent) View.GONE else View.VISIBLE
    }

    override fun showContent() {
        hideAll()

        contentLayout.visibility = View.VISIBLE
    }

    override fun showEmpty(msg: Int?, hideContent: Boolean) {
        hideAll()

        val emptyLayout: LinearLayout = requireView().findViewById(R.id.emptyLayout)
        emptyLayout.visibility = View.VISIBLE
        val errorTextView: TextView = requireView().findViewById(R.id.errorMessage)
        // With no string resource, a fixed fallback text is shown.
        errorTextView.text = if (msg != null) getString(msg) else "Something went wrong"
        contentLayout.visibility = if (hideContent) View.GONE else View.VISIBLE

    }

    override fun showError(msg: String, hideContent: Boolean) {
        hideAll()

        // Errors reuse the empty layout and its message view.
        val emptyLayout: LinearLayout = requireView().findViewById(R.id.emptyLayout)
        emptyLayout.visibility = View.VISIBLE
        val errorTextView: TextView = requireView().findViewById(R.id.errorMessage)
        errorTextView.text = msg
        contentLayout.visibility = if (hideContent) View.GONE else View.VISIBLE

    }

    protected abstract fun initUI()

    protected abstract fun getLayoutId(): Int

    /**
     * Uses requireView, so any state method called before the view exists or after it is destroyed
     * throws.
     */
    private fun hideAll() {
        val loadingLayout: LinearLayout = requireView().findViewById(R.id.loadingLayout)
        loadingLayout.visibility = View.GONE

        contentLayout.visibility = View.GONE

        val emptyLayout: LinearLayout = requireView().findViewById(R.id.emptyLayout)
        emptyLayout.visibility = View.GONE
    }

    protected fun getBase() = activity as BaseActivity

    protected fun getSupportActionBar(): ActionBar? = (activity as AppCompatActivity?)?.supportActionBar
}
