/*
 * Lets the user pick one of four app languages and restarts the app once the change is confirmed.
 * On start it shows the check mark for the language currently reported by the locale manager. A
 * tap on a language card applies the locale locally and then passes the code to LanguageViewModel.
 * The view model's languageChanged LiveData triggers the restart, and its status drives the
 * loading and error states. Independently, a scroll listener makes the toolbar background solid
 * once content scrolls under it.
 */
package si.telmetra.fan360.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import kotlinx.android.synthetic.main.activity_language.*

import org.jetbrains.anko.setBackgroundColorResource

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.viewmodel.BaseViewModel

class LanguageActivity : BaseActivity() {

    /**
     * Set while the toolbar is transparent. This lets the solid colour be applied only once when
     * leaving the top, while the transparent colour is reapplied on every scroll event at the top.
     */
    private var toolbarBackgroundTransparent = true
    private lateinit var viewModel: LanguageViewModel

    override fun getLayoutId() = R.layout.activity_language

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LanguageActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Solid toolbar background once the content is scrolled, transparent again at the top
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // Any scroll offset of 1 or more counts as scrolled. For example, scrollY 0 restores
            // transparency and scrollY 5 turns the toolbar blue.
            if (toolbarBackgroundTransparent && scrollView.scrollY >= 1) {
                toolbarBackgroundTransparent = false
                toolbar.setBackgroundColorResource(R.color.toolbar_blue)
            } else if (scrollView.scrollY < 1) {
                toolbarBackgroundTransparent = true
                toolbar.setBackgroundColorResource(android.R.color.transparent)
            }
        }

        // A null manager or any code other than these four leaves every check mark at its layout
        // visibility.
        when(FanApplication.localeManager?.getLanguage()) {
            "en" -> {
                ivEnglish.visibility = View.VISIBLE
            }
            "fr" -> {
                ivFrench.visibility = View.VISIBLE
            }
            "es" -> {
                ivSpanish.visibility = View.VISIBLE
            }
            "pt" -> {
                ivPortuguese.visibility = View.VISIBLE
            }
        }

        // Each card passes its own language code. The current language can be chosen again and
        // still goes through the full change.
        cvEnglish.setOnClickListener {
            changeLanguage("en")
        }
        cvFrench.setOnClickListener {
            changeLanguage("fr")
        }
        cvPortuguese.setOnClickListener {
            changeLanguage("pt")
        }
        cvSpanish.setOnClickListener {
            changeLanguage("es")
        }

        viewModel = ViewModelProvider(this, viewModelFactory).get(LanguageViewModel::class.java)

        viewModel.languageChanged.observe(this, Observer {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task,
                // including this one, and starts MainActivity fresh under the new locale.
                val restartIntent = Intent(this, MainActivity::class.java)
                startActivity(restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        })
        viewModel.status.observe(this, Observer {
            // A null anywhere in the chain skips the update. FINISHED and any other status leave
            // the screen unchanged.
            it?.contentIfNotHandled?.status?.let { status ->
                when (status) {
                    BaseViewModel.RequestStatus.WAITING -> {
                        showLoading(true)
                    }
                    BaseViewModel.RequestStatus.ERROR -> {
                        val errorMsg = getString(R.string.general_no_data_error)
                        showError(errorMsg, true)
                    }
                    else -> {
                    }
                }
            }
        })

        app.component.inject(this)
    }

    private fun changeLanguage(language: String) {
        // The locale is set before the view model is told, so it is already in place when
        // languageChanged fires and MainActivity restarts.
        FanApplication.localeManager?.setNewLocale(this, language)
        viewModel.changeLanguage(language)
    }
}
