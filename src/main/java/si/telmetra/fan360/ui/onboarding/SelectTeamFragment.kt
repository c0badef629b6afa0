/*
 * Onboarding screen for picking teams, shown as a horizontal grid of three rows. Search text goes
 * to the view model's filterTeamsRelay on every change. Both the teams and followedTeams LiveData
 * call updateData, which fills the adapter once the lists it needs are in. A tap flips the model's
 * own selected flag. saveTeams reads the selection from allTeams, not from the filtered list, so
 * teams hidden by a search stay selected. The selection then goes to SelectPlayerFragment,
 * directly on a first launch and after a successful save otherwise.
 */
package si.telmetra.fan360.ui.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.ItemOffsetDecoration
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.onboarding.models.SaveTeamsBody
import si.telmetra.fan360.ui.onboarding.models.TeamModel

/**
 * Step 1 of 4: the teams to follow. On a first launch the choice goes on to the players; a
 * returning user's choice is saved first.
 */
class SelectTeamFragment : BaseFragment() {

    companion object {
        val TAG = "SelectTeamFragment"
    }

    /**
     * Looked up on first use, so these can only be read once the layout exists, from initUI on.
     */
    private val etSearch by lazy { layout.findViewById<View>(R.id.etSearch) as TextView }
    private val btnNext by lazy { layout.findViewById<View>(R.id.btnNext) as TextView }
    private val rvTeams by lazy { layout.findViewById<View>(R.id.rvTeams) as RecyclerView }

    private lateinit var viewModel: RegistrationViewModel
    /**
     * Keeps the followed teams from being marked again when the teams list emits later, which
     * would undo the user's taps.
     */
    private var followedApplied = false

    private val teamsAdapter: SelectTeamAdapter by lazy {
        SelectTeamAdapter().apply {
            // The flag changes on the model that saveTeams later reads through allTeams; only the
            // tapped row is redrawn.
            setItemClickListener { item, _, adapterPos ->
                item.model.selected = !item.model.selected
                notifyItemChanged(adapterPos)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_teams

    override fun initUI() {
        // Loading stays visible until updateData calls showContent.
        showLoading()
        view!!.findViewById<TextView>(R.id.tvStep).text = getString(R.string.step_of, 1, 4)

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The whole current text is sent on each change, not only the changed part.
                viewModel.filterTeamsRelay.accept(etSearch.text.toString())
            }
        })

        // Returning false lets the default editor action handling run after the keyboard is
        // hidden.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                activity?.let { Util.hideKeyboard(it) }
            false
        }

        // Three rows that scroll sideways, so columns fill top to bottom.
        rvTeams.layoutManager = GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false)
        rvTeams.adapter = teamsAdapter
        rvTeams.addItemDecoration(ItemOffsetDecoration(context!!, R.dimen.item_offset))

        btnNext.setOnClickListener { saveTeams() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this, viewModelFactory).get(RegistrationViewModel::class.java)
        viewModel.let {
            // The view model gets the same first-launch flag that saveTeams reads again later.
            it.init(prefs.getBoolean("FIRST_LAUNCH", true))
            it.loadTeams()
            // Observed with the fragment's lifecycle, so updates arrive only from STARTED on, when
            // the view exists.
            it.teams.observe(this, Observer { updateData() })
            it.followedTeams.observe(this, Observer { updateData() })
        }
    }

    private fun updateData() {
        // Nothing is shown until the teams list has arrived.
        val teams = viewModel.teams.value ?: return
        // A returning user's followed teams are marked once, when both lists are in; the first
        // teams list holds the same models as allTeams.
        if (!viewModel.isFirstLaunch && !followedApplied) {
            // A returning user also waits for followedTeams: if teams arrive first this returns,
            // and the followedTeams emission fills the list.
            val followedIds = (viewModel.followedTeams.value ?: return).map { it.id }
            // Followed ids are compared with each team's recordId.
            teams.forEach { it.selected = followedIds.contains(it.team.recordId) }
            followedApplied = true
        }
        teamsAdapter.setItems(teams.map { TeamDataItem(it) }.toMutableList())
        teamsAdapter.notifyDataSetChanged()
        showContent()
    }

    private fun saveTeams() {
        // If allTeams is still null, a tap on Next does nothing.
        val teamIds = viewModel.allTeams.value?.filter { it.selected }?.map { it.team.recordId } ?: return
        if (teamIds.isEmpty()) {
            Toast.makeText(requireContext(), getString(R.string.select_at_least_teams), Toast.LENGTH_LONG).show()
            return
        }
        // Reads the preference again instead of using the view model's flag.
        if (prefs.getBoolean("FIRST_LAUNCH", true)) {
            showPlayers(teamIds)
        } else {
            // Errors are turned into a Result, so the subscriber always gets a value; a failure
            // shows the server's message or a general one.
            mDisposable.add(
                apiService.saveTeams(SaveTeamsBody(teamIds))
                    .map { Result.fromData(it) }
                    .onErrorResumeNext { error -> Single.just(Result.fromError(error, moshi)) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.isSuccess) {
                            showPlayers(teamIds)
                        } else {
                            Toast.makeText(requireContext(), result.error?.message
                                ?: getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                        }
                    })
        }
    }

    private fun showPlayers(teamIds: List<String>) {
        // The teams go to the next step through a property, not through arguments.
        val fragment = SelectPlayerFragment()
        fragment.selectedTeams = teamIds
        // Added on top of this fragment with a back stack entry, so Back returns to the teams.
        // commitAllowingStateLoss does not throw when the reply arrives after the state was saved.
        requireActivity().supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment, SelectPlayerFragment.TAG)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }
}
