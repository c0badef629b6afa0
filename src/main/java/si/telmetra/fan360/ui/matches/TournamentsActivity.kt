/*
 * Shows the tournament list with a switch on each row, so the user can choose which tournaments
 * are displayed. onCreate sets up the toolbar, shows loading, recolours the toolbar as the list
 * scrolls and attaches the adapter before obtaining TournamentsViewModel. New lists refill the
 * adapter and show the content. A true toggle marks the activity result for reload. Messages and
 * errors become toasts, an ERROR status shows the error screen, and an AUTH error forces a logout.
 */
package si.telmetra.fan360.ui.matches

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_tournaments.*

import org.jetbrains.anko.setBackgroundColorResource

import si.telmetra.fan360.R
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.viewmodel.BaseViewModel.RequestStatus

class TournamentsActivity : BaseActivity() {
    private val adapter: TournamentsAdapter = TournamentsAdapter()
    /**
     * This flag is true while the toolbar is transparent, so the blue colour is applied once when
     * scrolling starts rather than on every scroll event.
     */
    private var toolbarBackgroundTransparent = true
    private lateinit var viewModel: TournamentsViewModel

    override fun getLayoutId(): Int {
        return R.layout.activity_tournaments
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        try {
            this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            this.supportActionBar?.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        showLoading()

        // Change toolbar background color when scrolling
        toolbar.viewTreeObserver.addOnScrollChangedListener(object: ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                // An offset of 1 or more means the list has moved at least one pixel from its top.
                if (toolbarBackgroundTransparent && rvTournaments.computeVerticalScrollOffset() >= 1) {
                    toolbarBackgroundTransparent = false
                    toolbar.setBackgroundColorResource(R.color.toolbar_blue)
                } else {
                    if (rvTournaments.computeVerticalScrollOffset() < 1) {
                        toolbarBackgroundTransparent = true
                        toolbar.setBackgroundColorResource(android.R.color.transparent)
                    }
                }
            }
        })

        rvTournaments.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvTournaments.adapter = adapter
        // The adapter calls this from a row's switch listener. The tournament's id and its new
        // displays value are passed to toggle, and rows without a tournament are ignored.
        adapter.setItemClickListener { item, itemType, clickId ->
            if (item is TournamentDataItem) {
                item.tournament?.let {
                    viewModel.toggle(it.id, it.displays)
                }
            }
        }

        viewModel = ViewModelProvider(this, viewModelFactory).get(TournamentsViewModel::class.java)

        // Each emitted list replaces the adapter's contents and redraws the whole list.
        // showContent still runs if setItems throws.
        viewModel.tournaments.observe(this, {
            try {
                adapter.setItems(it.toMutableList())
                adapter.notifyDataSetChanged()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            showContent()
        })
        // Only a true value sets RESULT_OK with RELOAD_EXTRA. The result stays in place until the
        // activity finishes, so the caller can tell it should reload.
        viewModel.toggled.observe(this, {
            if (it == true) {
                val data = Intent()
                data.putExtra(RELOAD_EXTRA, true)
                setResult(Activity.RESULT_OK, data)
            }
        })
        // Non-null values are shown as a short toast.
        viewModel.messageCode.observe(this, {
            if (it != null) {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })
        viewModel.status.observe(this, {
            // Only an ERROR status changes the screen. All other statuses are ignored here.
            it?.contentIfNotHandled?.let { event ->
                when(event.status) {
                    RequestStatus.ERROR -> {
                        showError(getString(R.string.general_no_data_error), true)
                    } // handle error
                    else -> {}
                }
            }
        })
        viewModel.error.observe(this, {
            it?.let {
                if (it.errorType == ErrorType.AUTH) {
                    // When the activity is below STARTED, the forced logout is skipped, not
                    // deferred.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        Util.forceLogout(prefs, this)
                    }
                } else {
                    // A server error with no message falls back to the general error string.
                    Toast.makeText(this, it.message ?: getString(R.string.error_server_general), Toast.LENGTH_SHORT).show()
                }
            }
        })

        app.component.inject(this)

    }

    companion object {
        const val RELOAD_EXTRA = "ui.matches.TournamentsActivity_reloadExtra"
        const val CHANGE_TOURNAMENTS_REQUEST = 1001

        /**
         * The request code lets the caller match this result in onActivityResult and check
         * RELOAD_EXTRA.
         */
        fun start(from: Activity) {
            val intent: Intent = Intent(from, TournamentsActivity::class.java)
            from.startActivityForResult(intent, CHANGE_TOURNAMENTS_REQUEST)
        }
    }
}
