/*
 * Provides a common activity base. onCreate sets a shared frame layout with loading, empty and
 * content areas, inflates the subclass layout from getLayoutId() into the content area, and only
 * then injects dependencies from the application component. The DataProgressListener methods
 * switch visibility among those three areas. Back presses go to visible BaseFragments first.
 * isABShown tracks the action bar state so that show and hide are called only when it changes.
 */
package si.telmetra.fan360.ui.common

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.squareup.moshi.Moshi

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import si.telmetra.fan360.R
import si.telmetra.fan360.network.FanService
import si.telmetra.fan360.network.ImageDownloadService
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.viewmodel.ViewModelFactory

abstract class BaseActivity : AppCompatActivity(), DataProgressListener {

    @Inject
    lateinit var moshi: Moshi
    @Inject
    lateinit var prefs: SharedPreferences
    @Inject
    lateinit var apiService: FanService
    @Inject
    lateinit var imageDownloadService: ImageDownloadService
    @Inject
    lateinit var viewModelFactory: ViewModelFactory


    /**
     * The cast assumes the application object is a FanApplication; lazy delays it until first use.
     */
    val app: FanApplication by lazy { application as FanApplication }
    /** CompositeDisposable for assembling multiple RxJava Disposables. Auto disposed in onDestroy() */
    val mDisposable = CompositeDisposable()

    /**
     * Starts true and is updated only by setABCustomView, setABTitle and hideAB, so showing or
     * hiding supportActionBar directly leaves it out of step.
     */
    var isABShown = true
    /**
     * Layout resource inflated into contentLayout during onCreate, before injection has run.
     */
    protected abstract fun getLayoutId() : Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_base)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE)
        }
        // With a null root, attachToRoot has no effect and the inflated view is returned, so it is
        // added to contentLayout by hand.
        val view = LayoutInflater.from(this).inflate(getLayoutId(), null, true)
        (findViewById<View>(R.id.contentLayout) as FrameLayout).addView(view)
        // Activity injection
        app.component.inject(this)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the locale manager's locale when one is set, so resources
        // resolve in that locale; otherwise the context is used unchanged.
        if (newBase == null || FanApplication.localeManager == null) {
            super.attachBaseContext(newBase)
        } else {
            super.attachBaseContext(FanApplication.localeManager!!.setLocale(newBase!!))
        }
    }

    override fun onDestroy() {
        // Disposing cancels every subscription added so far; a Disposable added after this is
        // disposed immediately.
        mDisposable.dispose()
        super.onDestroy()
    }
    /**
     * Lets a visible BaseFragment handle the back press event first,
     * otherwise falls back to the default behaviour
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        if (!handleBackPressed(fm)) {
            super.onBackPressed()
        }
    }

    /**
     * Walks the top-level fragments in manager order; the first visible BaseFragment whose
     * onBackPressed returns true consumes the event. Hidden fragments, other fragment types and
     * child fragments are skipped.
     */
    open fun handleBackPressed(fm: FragmentManager): Boolean {
        if (fm.getFragments() != null) {
            val frags = fm.getFragments()
            for (f in frags) {
                if (f != null && f.isVisible) {
                    if (f is BaseFragment) {
                        if (f.onBackPressed()) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    /** DataProgressListener implementation */
    override fun showLoading(hideContent: Boolean) {
        // showLoading(true) hides the content behind the loader; showLoading(false) keeps the
        // content visible while loading.
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.VISIBLE;
        findViewById<FrameLayout>(R.id.contentLayout).visibility = if (hideContent) View.GONE else View.VISIBLE;
        findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE;
    }

    override fun showContent() {
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE;
        findViewById<FrameLayout>(R.id.contentLayout).visibility = View.VISIBLE;
        findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE;
    }

    override fun showEmpty(msg: Int?, hideContent: Boolean) {
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE;
        findViewById<FrameLayout>(R.id.contentLayout).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE;
        // A null resource id falls back to the fixed text; otherwise the id is resolved to a
        // string.
        findViewById<TextView>(R.id.errorMessage).text = msg?.let { getString(it) } ?: "Something went wrong";
        // This last assignment sets the content visibility, so showEmpty(msg, false) shows the
        // empty area and the content together.
        findViewById<FrameLayout>(R.id.contentLayout).visibility = if (hideContent) View.GONE else View.VISIBLE;
    }

    override fun showError(msg: String, hideContent: Boolean) {
        findViewById<LinearLayout>(R.id.loadingLayout).visibility = View.GONE;
        findViewById<FrameLayout>(R.id.contentLayout).visibility = View.GONE;
        findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE;
        findViewById<TextView>(R.id.errorMessage).text = msg;
        // As in showEmpty, hideContent alone decides whether the content stays visible under the
        // error.
        findViewById<FrameLayout>(R.id.contentLayout).visibility = if (hideContent) View.GONE else View.VISIBLE;
    }

    /**
     * DISPLAY_SHOW_CUSTOM alone turns the title off, so only the given view appears.
     */
    fun setABCustomView(v: View) {
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            ab.setCustomView(v)
            if (!isABShown) ab.show()
            isABShown = true
        }
    }

    fun setABTitle(str: String) {
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE)
            ab.setTitle(str)
            if (!isABShown) ab.show()
            isABShown = true
        }
    }

    fun hideAB(doAnimate: Boolean = false) {
        val ab = supportActionBar
        if (ab != null) {
            // The animation flag is set before hide so that it applies to this hide.
            ab.setShowHideAnimationEnabled(doAnimate)
            if (isABShown) ab.hide()
            isABShown = false
        }
    }

    /** Validation handling: Show message */
    protected fun validationError(err: String) {
        val toast = Toast.makeText(this, err, Toast.LENGTH_SHORT)
        toast.show()
        toast.show()
    }

    protected fun validationError(resId: Int) {
        validationError(getString(resId))
    }

    protected fun requiredItemMissing(resId: Int) {
        // Inserts the resolved field name into required_empty_msg and shows it as a validation
        // toast.
        validationError(getString(R.string.required_empty_msg, getString(resId)))
    }
}
