/*
 * Lets the user pick players to follow from a horizontal grid, allowing at most 20 picks, then
 * either hands the picked ids to registration or saves them to the server. In onCreate the
 * fragment gets RegistrationViewModel and loads players. Outside first launch it also observes the
 * followed list, and updateData runs only once the data it needs is present. updateData marks
 * followed players as selected and orders them first before filling the adapter. Selection is
 * stored on the shared PlayerModel objects, so savePlayers and onSaveInstanceState read it back
 * from viewModel.allPlayers.
 */
package si.telmetra.fan360.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import si.telmetra.fan360.R
import si.telmetra.fan360.network.FollowedPlayer
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.ItemOffsetDecoration
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.onboarding.models.PlayerModel
import si.telmetra.fan360.ui.onboarding.models.SavePlayersBody

class SelectPlayerFragment : BaseFragment() {

    companion object {
        val TAG = "SelectPlayerFragment"
        val FOLLOWED_PLAYERS_KEY = "followedPlayers"
    }

    private val etSearch by lazy { layout.findViewById<View>(R.id.etSearch) as TextView }
    private val btnNext by lazy { layout.findViewById<View>(R.id.btnNext) as TextView }
    private val rvPlayers by lazy { layout.findViewById<View>(R.id.rvPlayers) as RecyclerView }

    /**
     * Last list handed to the adapter; updateData replaces it with the reordered list.
     */
    private var players: List<PlayerModel>? = null
    /**
     * Null means no followed list is known yet, which sends clicks down the registration branch; a
     * non-null list is edited in place by clicks. It is restored from saved state in onCreate or
     * replaced by the view model's followed list.
     */
    private var followedPlayers: MutableList<FollowedPlayer>? = null
    /**
     * Set by the caller before this fragment is shown; forwarded unchanged to
     * RegistrationFragment.
     */
    var selectedTeams: List<String> = listOf()

    private lateinit var viewModel: RegistrationViewModel

    private val playersAdapter: SelectPlayerAdapter by lazy {
        SelectPlayerAdapter().apply {
            setItemClickListener { item, _, adapterPos ->
                if (item is PlayerDataItem) {
                    // Looked up before the toggle so the add below skips ids already present and
                    // the remove has the exact entry.
                    val followedPlayer = followedPlayers?.firstOrNull { it.id == item.model.player.recordId }

                    // Here the cap counts entries in followedPlayers, so deselecting always works
                    // even at 20. Only one of this block and the null-check block below runs,
                    // because neither changes whether followedPlayers is null.
                    if (followedPlayers != null) {
                        // Editing an existing selection: do not allow more than 20 followed players
                        if (!item.model.selected && (followedPlayers?.size ?: 0) >= 20) {
                            context?.let {
                                Toast.makeText(
                                    it,
                                    it.getString(R.string.max_players_selected, 20),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        } else {
                            // Flips the flag on the shared PlayerModel, which is what savePlayers
                            // later reads through allPlayers.
                            item.model.selected = !item.model.selected
                            if (item.model.selected) {
                                // Add to user's list of followed players
                                if (followedPlayer == null)
                                    followedPlayers?.add(FollowedPlayer(item.model.player.recordId, item.model.player.name))
                            } else {
                                // Remove from user's list of followed players
                                followedPlayer?.let { followedPlayers?.remove(it) }
                            }
                            notifyItemChanged(adapterPos)
                        }
                    }

                    // Registration flow: nothing followed yet
                    if (followedPlayers == null) {
                        // Counts selections over allPlayers rather than the shown list, so players
                        // hidden by the search filter still count. With 20 selected, tapping an
                        // unselected player shows the toast, while tapping a selected one drops
                        // the count to 19.
                        val followedCount = viewModel.allPlayers.value?.filter { it.selected }?.size ?: 0;
                        if (!item.model.selected && followedCount >= 20) {
                            context?.let {
                                Toast.makeText(
                                    it,
                                    it.getString(R.string.max_players_selected, 20),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        } else {
                            item.model.selected = !item.model.selected
                            notifyItemChanged(adapterPos)
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_players

    override fun initUI() {
        // Loading stays visible until updateData calls showContent or showEmpty.
        showLoading()
        view!!.findViewById<TextView>(R.id.tvStep).text =
            getString(R.string.step_of, 2, 4)

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Sends the field's full current text on every change, not just the changed span.
                viewModel.filterPlayersRelay.accept(etSearch.text.toString())
            }

        })

        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                activity?.let { Util.hideKeyboard(it) }
            // Returning false keeps the default editor action handling after the keyboard is
            // hidden.
            false
        }

        // With horizontal orientation the span count of 3 is the number of rows, and the grid
        // scrolls sideways.
        rvPlayers.layoutManager = GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false)
        rvPlayers.adapter = playersAdapter
        rvPlayers.addItemDecoration(ItemOffsetDecoration(context!!, R.dimen.item_offset))

        btnNext.setOnClickListener { savePlayers() }

        // Pans the window instead of resizing it when the keyboard opens.
        activity?.let { it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved entries are selected PlayerModels, turned back into FollowedPlayer values. A
        // non-null result also lets the players observer call updateData on first launch.
        savedInstanceState?.let {
            followedPlayers = it.getParcelableArrayList<PlayerModel>(FOLLOWED_PLAYERS_KEY)?.map {
                model -> FollowedPlayer(model.player.recordId, model.player.name)
            }?.toMutableList()
        }

        app.component.inject(this)

        viewModel = ViewModelProvider(this, viewModelFactory).get(RegistrationViewModel::class.java)
        viewModel.let {
            // An unset FIRST_LAUNCH counts as true, so a fresh install takes the registration
            // path.
            it.init(prefs.getBoolean("FIRST_LAUNCH", true))
            it.loadPlayers()
            it.players.observe(this, Observer { players ->
                if (players != null) {
                    this.players = players
                    // Outside first launch this waits for the followed list; if that list arrives
                    // later, its own observer calls updateData.
                    if (followedPlayers != null || viewModel.isFirstLaunch) {
                        updateData()
                    }
                }
            })
            if (!it.isFirstLaunch) {
                it.followedPlayers.observe(this, Observer { followed ->
                    this.followedPlayers = followed.toMutableList()
                    if (players != null) {
                        updateData()
                    }
                })
            }
        }
    }

    /**
     * Can run from either observer, so it rebuilds everything from players and followedPlayers
     * each time.
     */
    private fun updateData() {
        var update = players
        // Mark followed players as selected and list them first.
        followedPlayers?.let { followed ->

            val followedIds = followed.map { it.id }
            val selectedPlayers: MutableList<PlayerModel> = mutableListOf()
            val availablePlayers: MutableList<PlayerModel> = mutableListOf()

            players?.let {
                it.forEach { p ->
                    p.selected = followedIds.contains(p.player.recordId)
                    // On first launch every player lands in selectedPlayers in its original order,
                    // so nothing is reordered and availablePlayers stays empty.
                    if (viewModel.isFirstLaunch) {
                        selectedPlayers.add(p)
                    } else {
                        if (p.selected) {
                            selectedPlayers.add(p)
                        } else {
                            availablePlayers.add(p)
                        }
                    }
                }
            }
            // With players A, B, C and only B followed, the result is B, A, C.
            update = selectedPlayers + availablePlayers
            players = update
        }

        // Null only when players is null and followedPlayers is null; a missing players list with
        // a known followed list gives an empty list instead.
        if (update != null) {
            updateItems(update!!)
            // Switches to content only once; later updates just refresh the items.
            if (contentLayout.visibility != View.VISIBLE) {
                showContent()
            }
        } else {
            showEmpty(R.string.general_no_data_error, true)
        }
    }

    private fun updateItems(items: List<PlayerModel>)
    {
        with(playersAdapter)
        {
            try {
                // Wraps each model in PlayerDataItem and redraws the whole list.
                setItems(items.map { PlayerDataItem(it) }.toMutableList())
                notifyDataSetChanged()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun savePlayers() {
        // Reads from allPlayers so that selected players hidden by the current search are saved
        // too.
        var selectedPlayers = viewModel.allPlayers.value?.filter { it.selected }
        selectedPlayers?.let {

            if (it.size < 1) {
                activity?.let { context ->
                    Toast.makeText(context, getString(R.string.select_at_least_players), Toast.LENGTH_LONG).show()
                }
                return
            }

            val playerIds = it.map { p -> p.player.recordId }

            // On first launch nothing is sent to the server. The ids go to RegistrationFragment,
            // which is added over this one on the back stack, so Back returns here.
            if (prefs.getBoolean("FIRST_LAUNCH", true)) {
                val registrationFragment = RegistrationFragment()
                registrationFragment.selectedTeams = selectedTeams
                registrationFragment.selectedPlayers = playerIds
                requireActivity()
                    .supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, registrationFragment, RegistrationFragment.TAG)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            } else {
                // onErrorResumeNext turns a failed request into an error Result, so the subscriber
                // handles success and failure in one place.
                mDisposable.add(
                    apiService.savePlayers(SavePlayersBody(playerIds))
                    .map { Result.fromData(it) }
                    .onErrorResumeNext { error -> Single.just(Result.fromError(error, moshi)) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.isSuccess) {
                            activity?.let { activity ->
                                // On first launch mark onboarding as done and open the main screen
                                if (prefs.getBoolean("FIRST_LAUNCH", true)) {
                                    prefs.edit().putBoolean("FIRST_LAUNCH", false).commit()
                                    val i = Intent(activity, MainActivity::class.java)
                                    startActivity(i)
                                }

                                // The host activity finishes after any successful save, whether or
                                // not MainActivity was started.
                                activity.finish()
                            }
                        } else if (result.isError && result.error?.message != null) {
                            activity?.let { activity ->
                                Toast.makeText(activity, result.error!!.message, Toast.LENGTH_LONG).show()
                            }
                        } else {
                            activity?.let { activity ->
                                Toast.makeText(activity, getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                            }
                        }
                    })
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // onCreate turns these selected models back into followed players. With 99 selected they
        // are saved; with 100 or more nothing is saved.
        viewModel.allPlayers.value?.let {
            val selected = it.filter { player -> player.selected }
            if (selected.size < 100) {
                // We need the parcelable here.
                // In case there are many players selected we don't store them.
                outState.putParcelableArrayList(FOLLOWED_PLAYERS_KEY, ArrayList(selected))
            }
        }
    }
}
