/*
 * Loads one tournament's standings from the API and flattens them into rows for a table, reporting
 * progress through the shared status LiveData. A caller must call init with parameters: it stores
 * them, resets status to WAITING and runs update. The response, or an error converted with moshi,
 * is handled on the main thread. Standings become GROUP, HEADER and ITEM rows in table, errors
 * that carry a message go to error, and status is set to FINISHED.
 */
package si.telmetra.fan360.ui.matches

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.network.TournamentResponse
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.matches.models.table.MatchTableRowType
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class TournamentViewModel(app: FanApplication): BaseViewModel(app) {
    /**
     * update reads only the current value of this holder, so it must be set before update runs.
     */
    private var params = MutableLiveData<TournamentParams>()
    val table = MutableLiveData<List<MatchTableDataItem>>()
    val error: MutableLiveData<ErrorResult> = MutableLiveData()

    init {
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
    }

    fun init(params: TournamentParams) {
        this.params.value = params

        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        update()
    }

    private fun update() {
        // Without a tournament id nothing is requested and status stays WAITING.
        val tournamentId = params.value?.tournamentId ?: return

        mDisposable.add(
            apiService.getTournament(tournamentId)
                .map { Result.fromData(it) }
                .onErrorResumeNext { Single.just(Result.fromError(it, moshi)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->

                    val response = result.data
                    val resultError = result.error
                    if (result.isSuccess && response != null) {
                        // Prepare data rows for recycler view
                        var currentOutcome: String? = null
                        var currentGroup: String? = null
                        val items = mutableListOf<MatchTableDataItem>()
                        // Groups are detected by consecutive runs, so a group that appears again
                        // after another group gets a second GROUP row.
                        response.standings.total.forEachIndexed { index, standing ->
                            // Check if group changed
                            if (standing.group != currentGroup || index == 0) {
                                // The index == 0 check forces a GROUP row for the first standing
                                // even when its group is null, which would otherwise match the
                                // initial null currentGroup.
                                items.add(MatchTableDataItem(null, standing.group, MatchTableRowType.GROUP.ordinal))
                                currentGroup = standing.group
                                // Each group's table opens with its own header row.
                                currentOutcome = null
                            }
                            // Check if outcome changed. Add additional row for header
                            if (standing.currentOutcome != currentOutcome) {
                                // A standing with a null outcome right after a GROUP row gets no
                                // HEADER, because it equals the reset value.
                                items.add(MatchTableDataItem(null, standing.currentOutcome, MatchTableRowType.HEADER.ordinal))
                                currentOutcome = standing.currentOutcome
                            }
                            // Example: two rows in group A with outcome X, then one in B with X
                            // gives GROUP A, HEADER X, ITEM, ITEM, GROUP B, HEADER X, ITEM.
                            items.add(MatchTableDataItem(standing, null, MatchTableRowType.ITEM.ordinal))
                        }
                        table.value = items

                    } else if (result.isError && resultError != null) {
                        // An error without a message is dropped, and only the status change below
                        // reaches observers.
                        if (resultError.message != null) {
                            error.value = resultError
                        }
                    }
                    // FINISHED is set after a success, after an error, and when neither branch
                    // matched.
                    status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                }
        )
    }
}
