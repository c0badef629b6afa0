/*
 * Shows the list of tournaments passed in by the launching intent, with a header row first, and
 * opens a tournament's table when one of its rows is tapped. start packs the list into the intent,
 * and onCreate reads it back. onCreate turns each tournament into an item row, puts a header row
 * in front and hands the list to StandingsAdapter. The toolbar colour follows the list's vertical
 * scroll offset.
 */
package si.telmetra.fan360.ui.matches

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_standings.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setBackgroundColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.network.Tournament
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.TournamentRowType
import java.util.ArrayList

class StandingsActivity : BaseActivity() {

    private var viewModel: TournamentsViewModel? = null

    private val adapter = StandingsAdapter()

    private var standings: List<Tournament>? = null

    private var toolbarBackgroundTransparent: Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_standings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        try {
            // If there is no support action bar, the assertion throws and the catch only logs it,
            // so the rest of onCreate still runs.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        // Toolbar is transparent while the list is at the top and opaque once it is scrolled
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // The flag makes the switch to opaque happen once per scroll away from the top instead
            // of on every scroll event; returning to offset 0 resets it.
            if (toolbarBackgroundTransparent && rvStandings.computeVerticalScrollOffset() >= 1) {
                toolbarBackgroundTransparent = false
                toolbar.setBackgroundColorResource(R.color.toolbar_blue)
            } else if (rvStandings.computeVerticalScrollOffset() < 1) {
                toolbarBackgroundTransparent = true
                toolbar.setBackgroundColorResource(android.R.color.transparent)
            }
        }

        with(rvStandings) {
            layoutManager = LinearLayoutManager(this@StandingsActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@StandingsActivity.adapter
        }

        // Header rows hold a null tournament, so only item rows that carry a tournament open
        // TournamentActivity.
        this.adapter.setItemClickListener { dataItem, viewType, position ->
            if (dataItem is TournamentDataItem) {
                dataItem.tournament?.let {
                    TournamentActivity.start(this, it.sportRadarTournamentId, it.image, it.name)
                }
            }
        }

        // This is null when the activity was started without the extra; the elvis below then gives
        // an empty list, so the screen still shows the header row.
        standings = intent.extras?.getParcelableArrayList<Tournament>(STANDINGS_EXTRA)
        try {
            val tournaments =
                standings?.map { TournamentDataItem(it, TournamentRowType.ITEM.ordinal) }?.toMutableList()
                    ?: mutableListOf()
            // Inserting at index 0 makes the header the first row; for example, three tournaments
            // give four rows, with the header at 0 and the tournaments at 1 to 3.
            tournaments.add(0, TournamentDataItem(null, TournamentRowType.HEADER.ordinal))
            this.adapter.setItems(tournaments)
            this.adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // The data comes from the intent and is not loaded, so content is shown straight away.
        showContent()

        app.component.inject(this)
    }

    companion object {
        const val STANDINGS_EXTRA = "ui.mtaches.StandingsActivity_standingsExtra"

        /**
         * The list is copied into an ArrayList because putParcelableArrayListExtra takes only an
         * ArrayList of Parcelable values.
         */
        fun start(context: Context, standings: List<Tournament>) {
            val intent = context.intentFor<StandingsActivity>()
            intent.putParcelableArrayListExtra(
                STANDINGS_EXTRA, ArrayList<Tournament>(standings)
            )

            context.startActivity(intent)
        }
    }
}
