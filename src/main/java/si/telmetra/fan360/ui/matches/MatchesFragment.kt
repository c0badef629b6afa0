/*
 * Shows the match list from MatchesViewModel in a RecyclerView with pull-to-refresh. onCreate gets
 * the view model and registers three observers. The matches observer fills in localized date and
 * time strings and "today/tomorrow/yesterday" labels, wraps each row in a MatchDataItem and
 * rebinds the adapter. The status observer stops the refresh spinner, and the error observer
 * either forces a logout or shows a toast. initUI sends row clicks to reloads or other screens,
 * and onResume relabels the rows already shown and runs any reload that reloadData had to defer.
 */
package si.telmetra.fan360.ui.matches

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import si.telmetra.fan360.R
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.ReceiveDataRefreshNotification
import si.telmetra.fan360.ui.common.ScrollToTopDelegate
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.matches.models.MatchAllStandingsRow
import si.telmetra.fan360.ui.matches.models.MatchDateRow
import si.telmetra.fan360.ui.matches.models.MatchHeaderRow
import si.telmetra.fan360.ui.matches.models.MatchNoHeaderRow
import si.telmetra.fan360.ui.matches.models.MatchRecordRow
import si.telmetra.fan360.ui.matches.models.MatchRowType
import si.telmetra.fan360.ui.viewmodel.BaseViewModel

class MatchesFragment : BaseFragment(), ReceiveDataRefreshNotification, ScrollToTopDelegate {

    companion object {
        val TAG = "MatchesFragment"

    }

    override fun getLayoutId(): Int = R.layout.fragment_matches


    private lateinit var viewModel: MatchesViewModel

    /**
     * Both views are looked up lazily on first access, so nothing may touch them until `layout`
     * holds the inflated view.
     */
    private val rvMatches by lazy { layout.findViewById<View>(R.id.rvMatches) as RecyclerView }
    private val swipeRefresh by lazy { layout.findViewById<View>(R.id.swipeRefresh) as SwipeRefreshLayout }
    private val adapter = MatchesAdapter()
    /**
     * Builds the yyyy-MM-dd keys that are compared by string equality with each row's matchDate.
     * The US locale keeps the digits ASCII whatever the device language.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Used to parse matchDate with a fixed noon UTC time appended. Using noon keeps the calendar
     * day unchanged when the value is shown in any zone within twelve hours of UTC.
     */
    private val dateFormatterFull = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)

    override fun initUI() {
        rvMatches.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // Chooses the action by row type; rows that are not MatchDataItem are ignored.
        adapter.setItemClickListener { item, _, _ ->
            if (item is MatchDataItem) {
                if (item.match is MatchDateRow) {
                    // A tabSelection of 0 or 1 reloads that tab in the view model, and 2 opens the
                    // tournament picker; any other value does nothing.
                    when (item.match.tabSelection) {
                        0 -> viewModel.reload(item.match.tabSelection)
                        1 -> viewModel.reload(item.match.tabSelection)
                        2 -> TournamentsActivity.start(requireActivity())
                    }
                } else if (item.match is MatchNoHeaderRow) {
                    when (item.match.tabSelection) {
                        0 -> viewModel.reload(item.match.tabSelection)
                        1 -> viewModel.reload(item.match.tabSelection)
                        2 -> TournamentsActivity.start(requireActivity())
                    }
                } else if (item.match is MatchRecordRow) {
                    MatchDetailActivity.start(requireContext(), item.match.data)
                } else if (item.match is MatchHeaderRow) {
                    TournamentActivity.start(requireContext(), item.match.data.sportRadarTournamentId, item.match.data.tournamentImage, item.match.data.tournamentName)
                } else if (item.match is MatchAllStandingsRow) {
                    // Standings open only once the view model has loaded them; while the value is
                    // null the click is ignored.
                    val standings = viewModel.standings.value
                    standings?.let {
                        StandingsActivity.start(requireContext(), standings)
                    }
                }
            }

        }
        rvMatches.adapter = adapter

        // Refresh reloads without a tab argument; the spinner is cleared later by the status
        // observer, not here.
        swipeRefresh.setOnRefreshListener {
            viewModel.reload()
        }
    }

    /**
     * Day keys used to pick relative labels; they are recomputed on every list update and on
     * resume, so the labels follow the current date.
     */
    private var tomorrow: String? = null
    private var yesterday: String? = null
    /**
     * Only today is set at construction; tomorrow and yesterday stay null until the first update
     * or resume.
     */
    private var today: String? = dateFormatter.format(Date())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this, viewModelFactory)[MatchesViewModel::class.java]


        // A null or empty token counts as logged out; the flag is only passed into the empty-list
        // placeholder row.
        val token = prefs.getString("USER_TOKEN", "")
        val isLogin = !(token.isNullOrEmpty())


        viewModel.matches.observe(this, Observer {
            val dateFormat = DateFormat.getDateInstance(DateFormat.LONG)
            val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

            // Keys are recomputed per emission because a list can arrive after midnight, long
            // after the fragment was created.
            today = dateFormatter.format(Date())

            val tomorrowCal = Calendar.getInstance()
            tomorrowCal.add(Calendar.DAY_OF_YEAR, 1)
            tomorrow = dateFormatter.format(tomorrowCal.time)

            val yesterdayCal = Calendar.getInstance()
            yesterdayCal.add(Calendar.DAY_OF_YEAR, -1)
            yesterday = dateFormatter.format(yesterdayCal.time)

            try {


                // Rows are changed in place, and only rows with a timestamp get formatted text or
                // a date label. A MatchDateRow whose matchDate equals today's key gets the "today"
                // string, then tomorrow and yesterday are tried in that order, and otherwise the
                // long localized date is used.
                it.forEach { m ->
                    m.data.timestamp?.let { t ->
                        m.data.matchDateFormatted = dateFormat.format(t)
                        m.data.matchTime = timeFormat.format(t)

                        if (m is MatchDateRow) {
                            if (m.data.matchDate == today) {
                                m.date = getString(R.string.today)
                            } else if (m.data.matchDate == tomorrow) {
                                m.date = getString(R.string.tomorrow)
                            } else if (m.data.matchDate == yesterday) {
                                m.date = getString(R.string.yesterday)
                            } else {
                                // matchDate "yyyy-MM-dd" becomes "yyyy-MM-dd 12:00:00 +0000"
                                // before parsing. A malformed date makes parse throw, and the
                                // catch below then skips the whole update, so the adapter keeps
                                // its old rows.
                                dateFormatterFull.parse("${m.data.matchDate} 12:00:00 +0000")?.let {
                                    m.date = dateFormat.format(it)
                                }
                            }
                        }

                    }
                }

                // The row type's ordinal doubles as the adapter view type, so the enum order must
                // match the adapter's layouts.
                val data = it
                        .map { MatchDataItem(it, it.type.ordinal) }
                        .toMutableList()


                // With no matches, a single date row on tab 0 with an empty MatchItem is shown, so
                // the list still has a row that carries the login state.
                if (data.size == 0) {
                    data.add(MatchDataItem(MatchDateRow("", false, isLogin, 0,
                            MatchItem("", "", "", null, "", "", "", "", "", "", "", false, false, false, null,
                                    null, null, null, null, "", null, null, null)
                    ), MatchRowType.DATE.ordinal))
                }

                // The whole list is replaced and fully rebound; there is no diffing.
                adapter.setItems(data)
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }


        })
        viewModel.status.observe(this, Observer {
            it?.let {
                // Each status event is consumed once, so a re-delivered value after a
                // configuration change does not act again; only ERROR and FINISHED stop the
                // spinner.
                it.getContentIfNotHandled()?.let { content ->
                    when (content.status) {
                        BaseViewModel.RequestStatus.ERROR        -> swipeRefresh.isRefreshing = false
                        BaseViewModel.RequestStatus.FINISHED     -> swipeRefresh.isRefreshing = false
                        else -> {
                        }
                    }
                }

            }
        })
        viewModel.error.observe(this, Observer {
            it?.let {
                if (it.errorType == ErrorType.AUTH) {
                    // An auth error forces a logout only while the fragment is at least STARTED;
                    // one that arrives in the background is dropped.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        Util.forceLogout(prefs, requireContext())
                    }
                } else {
                    // Falls back to the generic server message when the error has no text.
                    Toast.makeText(requireContext(), it.message ?: getString(R.string.error_server_general), Toast.LENGTH_SHORT).show()
                }
            }
        })


        app.component.inject(this)
    }


    /**
     * Rows already in the adapter are relabeled because the day may have changed while the
     * fragment was paused.
     */
    override fun onResume() {
        super.onResume()

        val uiFormatter = DateFormat.getDateInstance(DateFormat.LONG)
        val uiTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)

        today = dateFormatter.format(Date())

        val tomorrowCal = Calendar.getInstance()
        tomorrowCal.add(Calendar.DAY_OF_YEAR, 1)
        tomorrow = dateFormatter.format(tomorrowCal.time)

        val yesterdayCal = Calendar.getInstance()
        yesterdayCal.add(Calendar.DAY_OF_YEAR, -1)
        yesterday = dateFormatter.format(yesterdayCal.time)

        val rows = adapter.getItems()

        rows.forEach { m ->
            m.match.data.timestamp?.let { t ->
                m.match.data.matchDateFormatted = uiFormatter.format(t)
                m.match.data.matchTime = uiTimeFormatter.format(t)
            }
            if (m.match is MatchDateRow) {
                if (m.match.data.matchDate == today) {
                    m.match.date = getString(R.string.today)
                } else if (m.match.data.matchDate == tomorrow) {
                    m.match.date = getString(R.string.tomorrow)
                } else if (m.match.data.matchDate == yesterday) {
                    m.match.date = getString(R.string.yesterday)
                } else {
                    // The absolute-date fallback still needs a timestamp, but the
                    // today/tomorrow/yesterday labels above apply even to rows without one.
                    if (m.match.data.timestamp != null) {
                        dateFormatterFull.parse("${m.match.data.matchDate} 12:00:00 +0000")?.let {
                            m.match.date = uiFormatter.format(it)
                        }
                    }

                }
            }
        }
        try {
            adapter.setItems(rows)
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs a reload that reloadData requested before the view model existed, then clears the
        // flag so it runs once.
        if (needReload) {
            needReload = false
            viewModel.reload()
        }

    }

    private var needReload = false

    /**
     * Can be called before onCreate has created the view model; in that case the reload is only
     * recorded and onResume performs it.
     */
    override fun reloadData() {
        if (::viewModel.isInitialized) {
            viewModel.reload()
        } else {
            needReload = true
        }
    }


    override fun scrollToTop() {
        // Smooth-scrolls to the first row, which is the first date header whenever the list is not
        // empty.
        rvMatches.smoothScrollToPosition(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result for CHANGE_TOURNAMENTS_REQUEST whose extras set the reload flag to true
        // triggers a reload; every other result is ignored.
        if (requestCode == TournamentsActivity.CHANGE_TOURNAMENTS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                if (data?.extras?.getBoolean(TournamentsActivity.RELOAD_EXTRA) == true) {
                    viewModel.reload()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
