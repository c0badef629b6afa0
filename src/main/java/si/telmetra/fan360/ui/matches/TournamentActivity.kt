/*
 * Shows one tournament's table. The id, image and name are read from the intent, and the name and
 * logo are displayed. TournamentViewModel is then asked for the rows of that id. The screen stays
 * in loading until the view model's table LiveData fills MatchTableAdapter and shows content, or
 * its error LiveData shows a message. start writes the extras that onCreate reads back under the
 * same keys.
 */
package si.telmetra.fan360.ui.matches

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_tournament.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setBackgroundColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity

class TournamentActivity : BaseActivity() {

    private lateinit var viewModel: TournamentViewModel

    private val adapter = MatchTableAdapter()

    private var tournamentId: String? = null

    private var tournamentImage: String? = null

    private var tournamentName: String? = null

    private var toolbarBackgroundTransparent: Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_tournament

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs before viewModelFactory is used below to create the view model.
        app.component.inject(this)

        setSupportActionBar(toolbar)
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        tournamentId = intent.extras?.getString(TOURNAMENT_ID_EXTRA)
        // start puts the image extra only when it is non-null, so this can be null while the id
        // and name are always written.
        tournamentImage = intent.extras?.getString(TOURNAMENT_IMAGE_EXTRA)
        tournamentName = intent.extras?.getString(TOURNAMENT_NAME_EXTRA)

        // Loading stays visible until the table or error observer replaces it.
        showLoading(true)

        // Toolbar is transparent while the list is at the top and opaque once it is scrolled
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // The list does not scroll by itself (nested scrolling is off), so the check reads the
            // enclosing scroll view.
            if (toolbarBackgroundTransparent && scrollView.scrollY >= 1) {
                toolbarBackgroundTransparent = false
                toolbar.setBackgroundColorResource(R.color.toolbar_blue)
            } else if (scrollView.scrollY < 1) {
                toolbarBackgroundTransparent = true
                toolbar.setBackgroundColorResource(android.R.color.transparent)
            }
        }

        tvLeague.text = tournamentName

        // Without an image no Glide request is made, and ivLeague keeps its layout default.
        tournamentImage?.let {
            Glide.with(this)
                .load(it)
                .apply(
                    RequestOptions()
                        .centerInside()
                        .placeholder(android.R.color.transparent)
                )
                .into(ivLeague)
        }

        with(rvStandings) {
            layoutManager = LinearLayoutManager(this@TournamentActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@TournamentActivity.adapter
            isNestedScrollingEnabled = false
        }

        // ViewModelProvider keeps the same TournamentViewModel for this activity across
        // configuration changes.
        viewModel = ViewModelProvider(this, viewModelFactory).get(TournamentViewModel::class.java)

        // Without an id extra init is never called, so the screen stays in loading unless the view
        // model emits on its own.
        tournamentId?.let {
            viewModel.init(
                TournamentParams(
                    it
                )
            )
        }

        viewModel.table.observe(this, Observer {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // Each emission replaces the adapter's whole list; a failure here is only logged,
                // and content is still shown afterwards.
                try {
                    this.adapter.setItems(it.toMutableList())
                    this.adapter.notifyDataSetChanged()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                showContent()
            }
        })

        viewModel.error.observe(this, Observer {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                // A null error, or one without a message, falls back to the general server error
                // string.
                val message = it?.message ?: getString(R.string.error_server_general)

                showError(message, true)
            }
        })
    }

    companion object {
        const val TOURNAMENT_ID_EXTRA = "ui.match.TournamentActivity_tournamentIdExtra"
        const val TOURNAMENT_IMAGE_EXTRA = "ui.match.TournamentActivity_tournamentImageExtra"
        const val TOURNAMENT_NAME_EXTRA = "ui.match.TournamentActivity_tournamentNameExtra"

        /**
         * The id and name are required, while the image is optional and is omitted from the intent
         * when null.
         */
        fun start(context: Context, tournamentId: String, tournamentImage: String?, tournamentName: String) {
            val intent = context.intentFor<TournamentActivity>()
            intent.putExtra(TOURNAMENT_ID_EXTRA, tournamentId)
            tournamentImage?.let {
                intent.putExtra(TOURNAMENT_IMAGE_EXTRA, it)
            }
            intent.putExtra(TOURNAMENT_NAME_EXTRA, tournamentName)

            context.startActivity(intent)
        }
    }
}
