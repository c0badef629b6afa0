/*
 * Loads the tournament selection from the API and exposes it as rows for a checkbox list: a header
 * row, an "all tournaments" row with id 0, then one row per tournament. Both the load here and the
 * save in toggle map the response into a Result, fold errors into it and handle it on the main
 * thread, updating status, error and messageCode. toggle works on the list held in tournaments, so
 * it needs a finished load first. It changes the rows' displays flags in place and then saves the
 * checked ids.
 */
package si.telmetra.fan360.ui.matches

import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import si.telmetra.fan360.R
import si.telmetra.fan360.network.DefaultResponse
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.network.Tournament
import si.telmetra.fan360.network.TournamentsResponse
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.matches.models.SaveTournamentsBody
import si.telmetra.fan360.ui.matches.models.TournamentRowType
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class TournamentsViewModel(app: FanApplication)  : BaseViewModel(app) {

    val error = MutableLiveData<ErrorResult>()
    val tournaments = MutableLiveData<List<TournamentDataItem>>()
    val messageCode = MutableLiveData<Int>()
    val toggled = MutableLiveData<Boolean>()

    /**
     * A new view model starts in WAITING and begins loading at once; init() repeats the same two
     * steps for a later reload.
     */
    init {
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        update()
    }

    fun init() {
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        update()
    }

    /**
     * Errors are folded into a Result so the stream never terminates with onError; a loaded list
     * posts FINISHED and a failed load ERROR.
     */
    private fun update() {
        this.mDisposable.add(
                this.apiService.getTournaments()
                        .map {
                            Result.fromData(it)
                        }
                        .onErrorResumeNext { error-> return@onErrorResumeNext Single.just(Result.fromError<TournamentsResponse>(error, this.moshi)) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result: Result<TournamentsResponse> ->
                            if(result.isSuccess && result.data != null) {
                                val data = result.data!!

                                var res= ArrayList<TournamentDataItem>();
                                for(d in data.tournaments)
                                    res.add(TournamentDataItem(d,TournamentRowType.ITEM.ordinal));

                                // Counts the displayed tournaments: with 3 tournaments of which 2
                                // display, all is false; with 3 of 3 it is true; an empty list
                                // also gives true.
                                var num = res.filter { it.tournament?.displays == true }.size
                                var all = res.size == num;
                                // "All tournaments" row, checked when every tournament is displayed
                                res.add(0, TournamentDataItem( Tournament(0, "", "", "", "", all),TournamentRowType.ITEM.ordinal));
                                // Both rows go in at index 0, so this header ends up first and the
                                // "all" row second, ahead of the items.
                                res.add(0, TournamentDataItem( null,TournamentRowType.HEADER.ordinal));

                                tournaments.value = res
                            }
                            else if(result.isError && result.error != null && result.error!!.message != null) {
                                this.error.value = result.error
                            }
                            // A success with null data still reports FINISHED with no new rows,
                            // and an error without a message reports ERROR without posting to
                            // error.
                            this.status.value = Event(NetworkEventData(if (result.isSuccess) RequestStatus.FINISHED else RequestStatus.ERROR, ""))
                        })
    }

    fun toggle(tournamentId: Int, isChecked: Boolean) {

        var rows = tournaments.value
        if(rows == null) {
            Log.e("frn","Tournaments are not known yet, this should not happen")
            return;
        }
        // Id 0 is the "all" row, so checking or unchecking it sets every row, itself included,
        // before the selection is read.
        if(tournamentId==0)
            rows.forEach{ it.tournament?.displays= isChecked}

        // Only real tournaments count: the header has no tournament and the "all" row has id 0.
        var selected = rows.filter { it.tournament != null && it.tournament!!.displays && it.tournament!!.id > 0 }
        // An empty selection is refused: the unchecked rows are checked again, as the server still
        // has them, a message is posted and nothing is saved.
        if(selected.size == 0) {
            messageCode.value = R.string.must_select_at_least_one_tournament
            rows.forEach { if (tournamentId == 0 || it.tournament?.id == tournamentId) it.tournament?.displays = true }
            tournaments.value = rows
            return;
        }

        // The "All tournaments" row stays checked only while every tournament is.
        rows.firstOrNull { it.tournament?.id == 0 }?.tournament?.displays = rows.all { it.tournament == null || it.tournament!!.id == 0 || it.tournament!!.displays }

        var body = SaveTournamentsBody(selected.map { it.tournament!!.id }.toList());

        this.mDisposable.add(
                this.apiService.saveTournaments(body)
                        .map {
                            Result.fromData(it)
                        }
                        .onErrorResumeNext { error-> return@onErrorResumeNext Single.just(Result.fromError<DefaultResponse>(error, this.moshi)) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { result: Result<DefaultResponse> ->
                            if(result.isSuccess && result.data != null) {
                                // rows is the same list held in tournaments, already changed in
                                // place; posting it again notifies observers.
                                this.tournaments.value = rows;
                                this.messageCode.value= R.string.selection_save_success;
                                this.toggled.value = true;
                            }
                            else if(result.isError && result.error != null && result.error!!.message != null) {
                                this.error.value = result.error
                                this.toggled.value = false;
                            }
                            // FINISHED is posted whatever the outcome, unlike update, which posts
                            // ERROR on failure; toggled carries success or failure.
                            this.status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        })
        }

}
