/*
 * Backs the onboarding team and player pickers. It loads teams and players from apiService into
 * LiveData and, unless isFirstLaunch is set, also loads the ones already followed. Each request
 * turns failures into a Result and switches to the main thread. It then sets either the data or
 * error, and marks status FINISHED. init must run first, because it stores isFirstLaunch and
 * starts the two search pipelines; these filter the full lists kept in allTeams and allPlayers and
 * write the matches into teams and players.
 */
package si.telmetra.fan360.ui.onboarding

import androidx.lifecycle.MutableLiveData
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.FollowedPlayer
import si.telmetra.fan360.network.FollowedPlayersResponse
import si.telmetra.fan360.network.FollowedTeam
import si.telmetra.fan360.network.FollowedTeamsResponse
import si.telmetra.fan360.network.PlayersResponse
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.network.TeamsResponse
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.onboarding.models.PlayerModel
import si.telmetra.fan360.ui.onboarding.models.TeamModel
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData
import java.util.concurrent.TimeUnit

class RegistrationViewModel(val app: FanApplication) : BaseViewModel(app) {

    /**
     * teams and players hold what is currently shown and are replaced by filtering, while allTeams
     * and allPlayers keep the unfiltered lists that the filters read from.
     */
    val teams = MutableLiveData<List<TeamModel>>()
    val players = MutableLiveData<List<PlayerModel>>()
    val allTeams = MutableLiveData<List<TeamModel>>()
    val allPlayers = MutableLiveData<List<PlayerModel>>()
    val followedTeams = MutableLiveData<List<FollowedTeam>>()
    val followedPlayers = MutableLiveData<List<FollowedPlayer>>()
    val error = MutableLiveData<ErrorResult>()

    /**
     * Search text for each picker; each relay starts with an empty string, which the filter
     * pipelines skip.
     */
    val filterTeamsRelay = BehaviorRelay.createDefault("")
    val filterPlayersRelay = BehaviorRelay.createDefault("")
    var isFirstLaunch = false

    init {
        // Status starts as WAITING at construction and is moved to FINISHED only by the load
        // callbacks.
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
    }

    fun init(isFirstLaunch: Boolean){
        this.isFirstLaunch = isFirstLaunch

        // skip(1) drops the relay's default empty string, so no filtering runs on subscribe.
        // debounce emits only after 300 ms without new text. That timer runs off the main thread,
        // so observeOn is needed before writing LiveData.
        this.mDisposable.add(
            filterTeamsRelay
                .skip(1)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    val tmpTeams = allTeams.value
                    // Empty text restores the full list. Otherwise a match is a case-insensitive
                    // substring of teamTitle, e.g. "st" matches a title containing "St". If
                    // allTeams has not loaded yet, teams is left unchanged.
                    if (text.isEmpty()) {
                        teams.value = tmpTeams
                    } else {
                        tmpTeams?.let {
                            teams.value = tmpTeams.filter { it.team.teamTitle.contains(text, true) }
                        }
                    }
                }
        )

        this.mDisposable.add(
            filterPlayersRelay
                .skip(1)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    val tmpPlayers = allPlayers.value
                    // Same rules as the team filter, matched against player.name.
                    if (text.isEmpty()) {
                        players.value = tmpPlayers
                    } else {
                        tmpPlayers?.let {
                            players.value = tmpPlayers.filter { it.player.name.contains(text, true) }
                        }
                    }
                }
        )
    }

    fun loadTeams(){
        mDisposable.add(
            apiService.getTeams()
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function<Throwable, SingleSource<out Result<TeamsResponse>>> {
                    Single.just(Result.fromError(it, moshi))
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.isSuccess && result.data != null) {
                        // Both lists start out equal; later filtering replaces only teams, leaving
                        // allTeams as the source.
                        teams.value = result.data.teams.map { TeamModel(it) }
                        allTeams.value = teams.value
                    }
                    else if (result.isError && result.error?.message != null) {
                        // An error is published only when it carries a message.
                        error.value = result.error
                    }
                    // FINISHED is set after every response, success or failure.
                    status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                }
        )
        // Followed teams are fetched only when isFirstLaunch is false, so init must have run
        // before this. This request runs alongside getTeams, and each posts its own FINISHED, in
        // whichever order they return.
        if (!isFirstLaunch) {
            mDisposable.add(
                apiService.getFollowedTeams()
                    .map { Result.fromData(it) }
                    .onErrorResumeNext(Function<Throwable, SingleSource<out Result<FollowedTeamsResponse>>> {
                        Single.just(Result.fromError(it, moshi))
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.isSuccess && result.data != null) {
                            followedTeams.value = result.data.teams
                        }
                        else if (result.isError && result.error?.message != null) {
                            error.value = result.error
                        }
                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
            )
        }
    }

    /**
     * Mirrors loadTeams for players: fills players and allPlayers, and followedPlayers when not
     * first launch.
     */
    fun loadPlayers(){
        mDisposable.add(
            apiService.getPlayers()
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function<Throwable, SingleSource<out Result<PlayersResponse>>> {
                    Single.just(Result.fromError(it, moshi))
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.isSuccess && result.data != null) {
                        players.value = result.data.players.map { PlayerModel(it) }
                        allPlayers.value = players.value
                    }
                    else if (result.isError && result.error?.message != null) {
                        error.value = result.error
                    }
                    status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                }
        )
        if (!isFirstLaunch) {
            mDisposable.add(
                apiService.getFollowedPlayers()
                    .map { Result.fromData(it) }
                    .onErrorResumeNext(Function<Throwable, SingleSource<out Result<FollowedPlayersResponse>>> {
                        Single.just(Result.fromError(it, moshi))
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.isSuccess && result.data != null) {
                            followedPlayers.value = result.data.players
                        }
                        else if (result.isError && result.error?.message != null) {
                            error.value = result.error
                        }
                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
            )
        }
    }

}
