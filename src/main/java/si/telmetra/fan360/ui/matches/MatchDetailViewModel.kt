/*
 * Backs a match detail screen by loading one match and its extra sections from the API and
 * publishing each piece through its own LiveData. The load is two-stage: the basic match record
 * comes first, and only after it succeeds are summary, statistics, standings, highlights and, for
 * a signed-in user, the profile requested together. Those results are zipped into one callback,
 * which turns the raw responses into display rows, ticker items and the ad flag. Prediction,
 * follow and notification calls run on their own, outside that two-stage load. Calls must start
 * with init, because update reads the match id from the stored parameters.
 */
package si.telmetra.fan360.ui.matches

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import si.telmetra.fan360.network.DefaultResponse
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.Highlight
import si.telmetra.fan360.network.HighlightsResponse
import si.telmetra.fan360.network.Lineup
import si.telmetra.fan360.network.LiveTickerItem
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.network.MatchStandingsResponse
import si.telmetra.fan360.network.MatchStatisticsResponse
import si.telmetra.fan360.network.MatchStatsItem
import si.telmetra.fan360.network.MatchSummaryResponse
import si.telmetra.fan360.network.Quadruple
import si.telmetra.fan360.network.Quintuple
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.network.SavePredictionResponse
import si.telmetra.fan360.network.UserProfileResponse
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.matches.models.MatchSummary
import si.telmetra.fan360.ui.matches.models.overview.MatchStatsType
import si.telmetra.fan360.ui.matches.models.table.MatchTableRowType
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

/**
 * Every network call below maps failures into a Result instead of letting the stream fail, so
 * subscribers only ever branch on isSuccess or isError.
 */
class MatchDetailViewModel(app: FanApplication) : BaseViewModel(app) {

    /**
     * Holds the arguments from init. Only matchId is read later, by update, so reloadData does
     * nothing until init has run.
     */
    private var params = MutableLiveData<MatchDetailParams>()

    /**
     * Seeded from the parameters in init so the screen has a match to show before loading
     * finishes, then replaced by the parsed API record. Prediction and follow results change
     * fields on this same object without setting it again.
     */
    val match = MutableLiveData<MatchItem>()
    /**
     * Set to the profile's displayAds value for a signed-in user, or true when no profile was
     * requested. It is left unchanged when the profile request fails.
     */
    val displayAd = MutableLiveData<Boolean>()
    val summary = MutableLiveData<MatchSummary>()
    /**
     * summaryError and the three errors below are fed by the shared showError flag, so at most one
     * of them is ever posted by one instance.
     */
    val summaryError = MutableLiveData<ErrorResult>()
    val statsError = MutableLiveData<ErrorResult>()
    val tableError = MutableLiveData<ErrorResult>()
    val highlightsError = MutableLiveData<ErrorResult>()
    val lineup = MutableLiveData<List<Lineup>>()
    val table = MutableLiveData<List<MatchTableDataItem>>()
    val liveTicker = MutableLiveData<List<LiveTickerItem>>()
    val stats = MutableLiveData<List<MatchStatsItem>>()
    val highlights = MutableLiveData<List<Highlight>>()

    val predictionSuccess = MutableLiveData<SavePredictionResponse>()
    val followSuccess = MutableLiveData<DefaultResponse>()
    val sharePredictionData = MutableLiveData<String>()
    val predictionError = MutableLiveData<ErrorResult>()

    /**
     * Parses the API's separate date and time strings once an explicit zone offset is added to
     * them. Its pattern and Locale.US fix the input format whatever the device language is.
     */
    private val dateFormatterFull = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)

    init {
        // Marks the screen as loading from construction. Only processResponses moves it to
        // FINISHED.
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.WAITING, ""))
    }

    fun init(params: MatchDetailParams) {
        this.params.value = params
        this.match.value = params.match
        // Resets to WAITING on each new init, so a reused instance shows loading again before the
        // new requests finish.
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.WAITING, ""))
        update()
    }

    fun reloadData() {
        update()
    }

    fun savePrediction(prediction: String) {
        // Nothing is sent when no match is loaded or it has no id.
        val matchId = match.value?.matchItemId
        if (matchId != null) {
            mDisposable.add(
                apiService.saveMatchPrediction(matchId = matchId, prediction = prediction)
                    .map { Result.fromData(it) }
                    .onErrorResumeNext { throwable: Throwable ->
                        Single.just(Result.fromError(throwable, moshi))
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.isSuccess) {
                            // chosenTeam holds the raw prediction string.
                            // generateSharePredictionImage later expects "home", "draw" or "away"
                            // here.
                            match.value?.chosenTeam = prediction
                            predictionSuccess.value = result.data
                            // The server returns the updated split of predictions, and it is
                            // copied onto the match for the UI to read.
                            match.value?.percentA = result.data?.percentHome
                            match.value?.percentB = result.data?.percentAway
                        } else if (result.isError && result.error != null && result.error?.message != null) {
                            predictionError.value = result.error
                        }
                    }
            )
        }
    }

    fun generateSharePredictionImage() {
        // No share data is produced until a prediction has been chosen.
        val team = match.value?.chosenTeam ?: return
        var newTeam = ""
        // Maps the prediction to a team id: "home" gives teamAId, "away" gives teamBId, "draw"
        // gives "0", and any other value leaves an empty string.
        when (team) {
            "home" -> newTeam = match.value?.teamAId ?: ""
            "draw" -> newTeam = "0"
            "away" -> newTeam = match.value?.teamBId ?: ""
        }

        // The string templates write "null" into the query for any missing match field, because
        // they use safe calls with no fallback.
        val shareUrl = "https://share.predictions.example/?TeamA=${match.value?.teamAId}&TeamB=${match.value?.teamBId}&Prediction=${newTeam}&MatchID=${match.value?.matchItemId}"
        sharePredictionData.value = shareUrl
    }

    fun followMatch() {
        val matchId = match.value?.matchItemId
        // Both the id and the current follow state must be known, because the request sends the
        // opposite of the current state.
        val following = match.value?.followsMatch

        if (matchId != null && following != null) {
            mDisposable.add(
                apiService.followMatch(matchId = matchId, state = !following)
                    .map { Result.fromData(it) }
                    .onErrorResumeNext { throwable: Throwable ->
                        Single.just(Result.fromError(throwable, moshi))
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.isSuccess) {
                            // Flips the local state only after the server accepts, so a failed
                            // call leaves followsMatch as it was.
                            match.value?.followsMatch = !following
                            followSuccess.value = result.data
                        } else if (result.isError && result.error != null && result.error?.message != null) {
                            summaryError.value = result.error
                        }
                    }
            )
        }
    }

    /**
     * Flipped to false by the first error shown from loadMain or processResponses and never set
     * back, not even by reloadData. Later failures are therefore silent for the life of this
     * instance.
     */
    private var showError = true

    /**
     * Each call starts a new basic load, and through it a new extras load. Earlier requests are
     * not cancelled first.
     */
    private fun update() {
        val matchId = params.value?.matchId
        if (matchId == null) return

        loadMain(matchId)
    }

    private fun loadMain(matchId: String) {
        mDisposable.add(apiService.getMatchBasic(matchId = matchId)
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable ->
                Single.just(Result.fromError(throwable, moshi))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                if (result.isSuccess && result.data != null) {
                    // Timeline, score and date fields come from this nested match object, which
                    // replaces the match passed in through init.
                    val data = result.data!!.match
                    var datetime: Date?

                    datetime = dateFormatterFull.parse(data.matchDate + " " + data.matchTime + " +0000")
                    if (datetime != null) {
                        // Both formatters use the device's default locale and time zone, so the
                        // same instant shows in the user's local date and time.
                        val formatterDate = DateFormat.getDateInstance(DateFormat.LONG)
                        val formatterTime = DateFormat.getTimeInstance(DateFormat.SHORT)
                        data.matchDateFormatted = formatterDate.format(datetime)
                        // matchTime is overwritten with the formatted local time. The raw value is
                        // gone after this, so only a freshly fetched record should ever be parsed
                        // here.
                        data.matchTime = formatterTime.format(datetime)
                        data.timestamp = datetime
                    }

                    match.value = data

                    // Extras are requested only after the basic record arrives. A failed basic
                    // load never reaches processResponses, so status stays WAITING.
                    loadExtra(matchId)
                } else {
                    // Unlike the other branches, this one also needs a non-null message before it
                    // reports anything.
                    if (result.isError && result.error != null && result.error?.message != null && showError) {
                        showError = false
                        summaryError.value = result.error
                    }
                }
            }
        )
    }

    private fun loadExtra(matchId: String) {
        // Each of the four requests below is only built here and does not run until Single.zip
        // subscribes to it. All four then run together.
        val summaryRequest = apiService.getMatchSummary(matchId = matchId)
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable ->
                Single.just(Result.fromError(throwable, moshi))
            }
        val statisticsRequest = apiService.getMatchStatistics(matchId = matchId)
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable ->
                Single.just(Result.fromError(throwable, moshi))
            }
        val standingsRequest = apiService.getMatchStandings(matchId = matchId)
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable ->
                Single.just(Result.fromError(throwable, moshi))
            }
        val highlightsRequest = apiService.getMatchHighlights(matchId = matchId)
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable ->
                Single.just(Result.fromError(throwable, moshi))
            }

        // The profile is only requested for a signed-in user
        val token: String? = prefs.getString("USER_TOKEN", "")
        // An empty string and null both count as signed out, because the default is "" and the
        // check is isNullOrEmpty.
        if (!token.isNullOrEmpty()) {
            // Built only in the signed-in branch, so the signed-out branch never issues a profile
            // request.
            val profileRequest = apiService.getUserProfile()
                .map { Result.fromData(it) }
                .onErrorResumeNext { throwable: Throwable ->
                    Single.just(Result.fromError(throwable, moshi))
                }
            // zip emits once, after all five sources have emitted. Because every source already
            // turned its errors into Result values, one failing section does not stop the others
            // from being shown.
            mDisposable.add(
                Single.zip(
                    summaryRequest,
                    statisticsRequest,
                    standingsRequest,
                    highlightsRequest,
                    profileRequest,
                    Function5<Result<MatchSummaryResponse>, Result<MatchStatisticsResponse>, Result<MatchStandingsResponse>, Result<HighlightsResponse>, Result<UserProfileResponse>, Quintuple<Result<MatchSummaryResponse>, Result<MatchStatisticsResponse>, Result<MatchStandingsResponse>, Result<HighlightsResponse>, Result<UserProfileResponse>>> { t1, t2, t3, t4, t5 ->
                        Quintuple(t1, t2, t3, t4, t5)
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        processResponses(
                            result.first, result.second, result.third, result.fourth, result.fifth
                        )
                    }
            )
        } else {
            // Same as the signed-in branch with four sources. null in place of the profile tells
            // processResponses that no profile was requested.
            mDisposable.add(
                Single.zip(
                    summaryRequest,
                    statisticsRequest,
                    standingsRequest,
                    highlightsRequest,
                    Function4<Result<MatchSummaryResponse>, Result<MatchStatisticsResponse>, Result<MatchStandingsResponse>, Result<HighlightsResponse>, Quadruple<Result<MatchSummaryResponse>, Result<MatchStatisticsResponse>, Result<MatchStandingsResponse>, Result<HighlightsResponse>>> { t1, t2, t3, t4 ->
                        Quadruple(t1, t2, t3, t4)
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe { result ->
                        processResponses(
                            result.first, result.second, result.third, result.fourth, null
                        )
                    }
            )
        }
    }

    /**
     * Handles each section on its own: a success publishes that section's LiveData, and a failure
     * posts that section's error only while showError is still true. This runs on the main thread
     * because the zip subscriptions observe there, so LiveData values are set directly.
     */
    fun processResponses(
        summaryResponse: Result<MatchSummaryResponse>,
        statsResponse: Result<MatchStatisticsResponse>,
        tableResponse: Result<MatchStandingsResponse>,
        highlightsResponse: Result<HighlightsResponse>,
        profileResponse: Result<UserProfileResponse>?
    ) {
        // displayAd
        if (profileResponse != null && profileResponse.isSuccess && profileResponse.data != null) {
            // displayAds may itself be null here, and that is published as it is.
            displayAd.value = profileResponse.data?.userProfile?.displayAds
        } else if (profileResponse == null) {
            displayAd.value = true
        }

        // summary
        if (summaryResponse.isSuccess && summaryResponse.data != null) {
            val data = summaryResponse.data!!
            // The summary model is published before the ticker, from the same response.
            summary.value = data.toModel()

            // liveTicker
            val timeline = summaryResponse.data!!.timeline
            // Keeps only timeline entries that have both a minute and a comment, then reverses
            // them so the last timeline entry comes first. For example, entries at minutes 10, 45
            // and 80 become 80, 45, 10. A missing timeline gives an empty list, not an error.
            val liveTickerData = timeline?.filter { it.minute != null && it.comment != null }?.reversed()?.map { LiveTickerItem(it.minute!!, it.comment!!) } ?: emptyList()
            liveTicker.value = liveTickerData
        } else {
            // Unlike loadMain, this branch does not need a non-null message.
            if (summaryResponse.isError && summaryResponse.error != null && showError) {
                showError = false
                summaryError.value = summaryResponse.error
            }
        }

        // stats
        if (statsResponse.isSuccess && statsResponse.data != null) {
            val data = statsResponse.data!!
            // Rows are added in a fixed order, and that order is the order the statistics are
            // displayed.
            val list: MutableList<MatchStatsItem> = mutableListOf()

            // Possession values are used directly as the progress values and are shown with a
            // percent sign, so they are taken to be percentages already. toInt truncates them, so
            // 55.7 is shown as "55%".
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.ballPossession.toInt()}%",
                    valueRight = "${data.awayStats.ballPossession.toInt()}%",
                    name = MatchStatsType.BALL_POSSESSION,
                    progressLeft = data.homeStats.ballPossession,
                    progressRight = data.awayStats.ballPossession
                )
            )
            // Each count statistic below is shown as a whole number on each side, and its bar is
            // that side's share of the combined total. For example, 12 home and 8 away throw-ins
            // give 60.0 and 40.0.
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.throwIns.toInt()}",
                    valueRight = "${data.awayStats.throwIns.toInt()}",
                    name = MatchStatsType.THROW_INS,
                    progressLeft = (data.homeStats.throwIns / (data.homeStats.throwIns + data.awayStats.throwIns)) * 100.0,
                    progressRight = (data.awayStats.throwIns / (data.homeStats.throwIns + data.awayStats.throwIns)) * 100.0
                )
            )
            // Corner kicks use the same share-of-total calculation as throw-ins.
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.cornerKicks.toInt()}",
                    valueRight = "${data.awayStats.cornerKicks.toInt()}",
                    name = MatchStatsType.CORNER_KICKS,
                    progressLeft = (data.homeStats.cornerKicks / (data.homeStats.cornerKicks + data.awayStats.cornerKicks)) * 100.0,
                    progressRight = (data.awayStats.cornerKicks / (data.homeStats.cornerKicks + data.awayStats.cornerKicks)) * 100.0
                )
            )
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.freeKicks.toInt()}",
                    valueRight = "${data.awayStats.freeKicks.toInt()}",
                    name = MatchStatsType.FREE_KICKS,
                    progressLeft = (data.homeStats.freeKicks / (data.homeStats.freeKicks + data.awayStats.freeKicks)) * 100.0,
                    progressRight = (data.awayStats.freeKicks / (data.homeStats.freeKicks + data.awayStats.freeKicks)) * 100.0
                )
            )
            // Shots off target and shots on target are two separate rows, each with its own total.
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.shotsOffTarget.toInt()}",
                    valueRight = "${data.awayStats.shotsOffTarget.toInt()}",
                    name = MatchStatsType.SHOTS_OFF_TARGET,
                    progressLeft = (data.homeStats.shotsOffTarget / (data.homeStats.shotsOffTarget + data.awayStats.shotsOffTarget)) * 100.0,
                    progressRight = (data.awayStats.shotsOffTarget / (data.homeStats.shotsOffTarget + data.awayStats.shotsOffTarget)) * 100.0
                )
            )
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.shotsOnTarget.toInt()}",
                    valueRight = "${data.awayStats.shotsOnTarget.toInt()}",
                    name = MatchStatsType.SHOTS_ON_TARGET,
                    progressLeft = (data.homeStats.shotsOnTarget / (data.homeStats.shotsOnTarget + data.awayStats.shotsOnTarget)) * 100.0,
                    progressRight = (data.awayStats.shotsOnTarget / (data.homeStats.shotsOnTarget + data.awayStats.shotsOnTarget)) * 100.0
                )
            )
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.fouls.toInt()}",
                    valueRight = "${data.awayStats.fouls.toInt()}",
                    name = MatchStatsType.FOULS,
                    progressLeft = (data.homeStats.fouls / (data.homeStats.fouls + data.awayStats.fouls)) * 100.0,
                    progressRight = (data.awayStats.fouls / (data.homeStats.fouls + data.awayStats.fouls)) * 100.0
                )
            )

            // Goal kicks, saves, blocks, offsides, injuries and cards repeat the same pattern.
            // Adding a statistic means appending another row in the position it should appear.
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.goalKicks.toInt()}",
                    valueRight = "${data.awayStats.goalKicks.toInt()}",
                    name = MatchStatsType.GOAL_KICKS,
                    progressLeft = (data.homeStats.goalKicks / (data.homeStats.goalKicks + data.awayStats.goalKicks)) * 100.0,
                    progressRight = (data.awayStats.goalKicks / (data.homeStats.goalKicks + data.awayStats.goalKicks)) * 100.0
                )
            )

            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.shotsSaved.toInt()}",
                    valueRight = "${data.awayStats.shotsSaved.toInt()}",
                    name = MatchStatsType.SHOTS_SAVED,
                    progressLeft = (data.homeStats.shotsSaved / (data.homeStats.shotsSaved + data.awayStats.shotsSaved)) * 100.0,
                    progressRight = (data.awayStats.shotsSaved / (data.homeStats.shotsSaved + data.awayStats.shotsSaved)) * 100.0
                )
            )

            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.shotsBlocked.toInt()}",
                    valueRight = "${data.awayStats.shotsBlocked.toInt()}",
                    name = MatchStatsType.SHOTS_BLOCKED,
                    progressLeft = (data.homeStats.shotsBlocked / (data.homeStats.shotsBlocked + data.awayStats.shotsBlocked)) * 100.0,
                    progressRight = (data.awayStats.shotsBlocked / (data.homeStats.shotsBlocked + data.awayStats.shotsBlocked)) * 100.0
                )
            )

            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.offsides.toInt()}",
                    valueRight = "${data.awayStats.offsides.toInt()}",
                    name = MatchStatsType.OFFSIDES,
                    progressLeft = (data.homeStats.offsides / (data.homeStats.offsides + data.awayStats.offsides)) * 100.0,
                    progressRight = (data.awayStats.offsides / (data.homeStats.offsides + data.awayStats.offsides)) * 100.0
                )
            )

            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.injuries.toInt()}",
                    valueRight = "${data.awayStats.injuries.toInt()}",
                    name = MatchStatsType.INJURIES,
                    progressLeft = (data.homeStats.injuries / (data.homeStats.injuries + data.awayStats.injuries)) * 100.0,
                    progressRight = (data.awayStats.injuries / (data.homeStats.injuries + data.awayStats.injuries)) * 100.0
                )
            )

            // The two card rows come last, yellow cards before red.
            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.yellowCard.toInt()}",
                    valueRight = "${data.awayStats.yellowCard.toInt()}",
                    name = MatchStatsType.YELLOW_CARD,
                    progressLeft = (data.homeStats.yellowCard / (data.homeStats.yellowCard + data.awayStats.yellowCard)) * 100.0,
                    progressRight = (data.awayStats.yellowCard / (data.homeStats.yellowCard + data.awayStats.yellowCard)) * 100.0
                )
            )

            list.add(
                MatchStatsItem(
                    valueLeft = "${data.homeStats.redCard.toInt()}",
                    valueRight = "${data.awayStats.redCard.toInt()}",
                    name = MatchStatsType.RED_CARD,
                    progressLeft = (data.homeStats.redCard / (data.homeStats.redCard + data.awayStats.redCard)) * 100.0,
                    progressRight = (data.awayStats.redCard / (data.homeStats.redCard + data.awayStats.redCard)) * 100.0
                )
            )




            // The whole list is published at once, so observers never see a partial set of rows.
            stats.value = list

        } else {
            // A statistics failure is reported only if no earlier section has already used up
            // showError.
            if (statsResponse.isError && statsResponse.error != null && showError) {
                showError = false
                statsError.value = statsResponse.error
            }
        }

        // table
        if (tableResponse.isSuccess && tableResponse.data != null) {
            // Flattens the standings into one list of rows for a single adapter. viewType holds
            // the MatchTableRowType ordinal, so reordering that enum changes how rows are read.
            val data = tableResponse.data!!
            val list: MutableList<MatchTableDataItem> = mutableListOf()

            var currentGroup: String? = null
            var currentOutcome: String? = null
            // Makes sure the first item always gets a group header, even when its group is null
            // and so equals the starting currentGroup.
            var groupAdded = false

            for (item in data.standings.total) {
                // A group header is added each time the group value changes between consecutive
                // items, so the rows must already arrive sorted by group.
                if (item.group != currentGroup || !groupAdded) {
                    currentGroup = item.group
                    list.add(MatchTableDataItem(null, headerName = currentGroup, viewType = MatchTableRowType.GROUP.ordinal))
                    groupAdded = true
                }
                // currentOutcome is not reset when the group changes. If a new group starts with
                // the same outcome as the last row of the previous group, it gets no outcome
                // header. A leading run of items with a null outcome also gets none.
                if (item.currentOutcome != currentOutcome) {
                    currentOutcome = item.currentOutcome
                    // For example, with items (A, up), (A, up), (A, null), (B, null), the rows
                    // are: group A, header up, item, item, header null, item, group B, item.
                    list.add(MatchTableDataItem(null, headerName = currentOutcome, viewType = MatchTableRowType.HEADER.ordinal))
                }
                // Every standings entry produces exactly one item row, after any headers added for
                // it.
                list.add(MatchTableDataItem(tableRow = item, headerName = null, viewType = MatchTableRowType.ITEM.ordinal))

            }

            // An empty standings list publishes an empty table rather than an error.
            table.value = list
        } else {
            if (tableResponse.isError && tableResponse.error != null && showError) {
                showError = false
                tableError.value = tableResponse.error
            }
        }

        // highlights
        if (highlightsResponse.isSuccess && highlightsResponse.data != null) {
            val data = highlightsResponse.data!!
            // The highlights are passed through as received, with no filtering or sorting.
            highlights.value = data.highlights
        } else {
            if (highlightsResponse.isError && highlightsResponse.error != null && showError) {
                showError = false
                highlightsError.value = highlightsResponse.error
            }
        }

        // Set after all sections, whether each one succeeded or failed, so loading ends once the
        // zip has emitted.
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.FINISHED, ""))
    }

    /**
     * Records that the match was opened from a notification. This is fire-and-forget: the
     * subscriber ignores the result, and errors are already turned into a Result, so a failure has
     * no effect on the screen.
     */
    fun logNotificationEvent(matchId: String) {
        mDisposable.add(apiService.logNotificationEvent("OPEN", "MATCH", matchId)
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable ->
                Single.just(Result.fromError(throwable, moshi))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
            })
    }
}
