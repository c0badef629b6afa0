/*
 * Shows the user's notification settings as a scrolling list and passes taps on a row to the view
 * model's toggle. The view model's settings list becomes adapter rows, with one header row in
 * front. Its status and error streams drive the error view, a toast, or a forced logout on an auth
 * error. A scroll listener switches the toolbar between transparent at the top of the list and
 * blue once scrolled.
 */
package si.telmetra.fan360.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_notifications_settings.*
import org.jetbrains.anko.setBackgroundColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.network.NotificationSetting
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.settings.models.NotificationSettingRowType
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class NotificationsSettingsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_notifications_settings

    private lateinit var viewModel: NotificationSettingViewModel

    private val adapter = NotificationSettingAdapter()

    /**
     * Remembers the toolbar's current look so the switch to blue happens only once after leaving
     * the top. The reset to transparent runs on every scroll event while the offset is below 1.
     */
    private var toolbarBackgroundTransparent: Boolean = true

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationsSettingsActivity::class.java))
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
        // The loading state stays until the first settings list arrives, where showContent is
        // called.
        showLoading()

        //detect toolbar background change
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // An offset of 1 or more means the list has scrolled at least one pixel. For example,
            // offset 0 keeps or restores transparent, and offset 5 turns the toolbar blue.
            if (toolbarBackgroundTransparent && rvNotifications.computeVerticalScrollOffset() >= 1) {
                toolbarBackgroundTransparent = false
                toolbar.setBackgroundColorResource(R.color.toolbar_blue)
            } else if (rvNotifications.computeVerticalScrollOffset() < 1) {
                toolbarBackgroundTransparent = true
                toolbar.setBackgroundColorResource(android.R.color.transparent)
            }
        }

        //prepare list
        rvNotifications.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }

        // The header row carries a null setting, so taps on it do nothing. The toggle gets the
        // row's id and its checked value as the row holds it at the time of the tap.
        adapter.setItemClickListener { item, _, _ ->
            if (item is NotificationSettingDataItem) {
                item.setting?.let { setting ->
                    viewModel.toggle(setting.id, setting.checked)
                }
            }
        }

        //init view model
        viewModel = ViewModelProvider(this, viewModelFactory).get(NotificationSettingViewModel::class.java)

        viewModel.settings.observe(this, Observer<List<NotificationSetting>> {
            try {
                // Each setting becomes an ITEM row. The HEADER row with no setting is then put at
                // index 0, so three settings give four rows with the header first.
                val items = it.map { setting -> NotificationSettingDataItem(setting = setting, viewType = NotificationSettingRowType.ITEM.ordinal) }.toMutableList()
                items.add(0, NotificationSettingDataItem(setting = null, viewType = NotificationSettingRowType.HEADER.ordinal))
                adapter.setItems(items)
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This runs even when building the rows threw, so a received list always ends the
            // loading state.
            showContent()
        })

        viewModel.status.observe(this, Observer<Event<NetworkEventData>> {
            it?.getContentIfNotHandled()?.let {data ->
                when(data.status) {
                    BaseViewModel.RequestStatus.ERROR -> {
                        // Only an ERROR status changes the screen; every other status is ignored
                        // here.
                        showError(getString(R.string.general_no_data_error), true)
                    }
                    else -> {
                    }
                }
            }
        })
        viewModel.error.observe(this, Observer<ErrorResult> {
            it?.let { error ->
                if (error.errorType == ErrorType.AUTH) {
                    // The forced logout happens only while the activity is at least STARTED.
                    // Otherwise this auth error is passed over.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        Util.forceLogout(prefs, this@NotificationsSettingsActivity)
                    }
                } else {
                    // When the error has no message, the general server error text is shown
                    // instead.
                    val toast =  Toast.makeText(this, error.message?:getString(R.string.error_server_general), Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })

        app.component.inject(this)
    }
}
