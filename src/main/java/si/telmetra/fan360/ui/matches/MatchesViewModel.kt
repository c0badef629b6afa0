/*
 * Loads one week of football matches and turns them into a flat list of display rows for a match
 * list screen. Upcoming mode covers today to seven days ahead, and past mode covers seven days
 * back to yesterday. When a user token is stored, the user profile is fetched alongside the
 * matches to decide whether ads show. init() must compute the date strings before update() reads
 * them with !!. reload() drops any pending request and re-runs init(). Results reach the screen
 * through the matches, standings, error and inherited status LiveData.
 */
package si.telmetra.fan360.ui.matches

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import si.telmetra.fan360.R
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.network.MatchesResponse
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.network.Tournament
import si.telmetra.fan360.network.UserProfileResponse
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.matches.models.MatchAllStandingsRow
import si.telmetra.fan360.ui.matches.models.MatchDateRow
import si.telmetra.fan360.ui.matches.models.MatchEndRow
import si.telmetra.fan360.ui.matches.models.MatchHeaderRow
import si.telmetra.fan360.ui.matches.models.MatchNoHeaderRow
import si.telmetra.fan360.ui.matches.models.MatchRecordRow
import si.telmetra.fan360.ui.matches.models.MatchRow
import si.telmetra.fan360.ui.matches.models.MatchVerticalLineRow
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class MatchesViewModel(app: FanApplication) : BaseViewModel(app) {
    /**
     * Rows built by convertMatches in display order, with date, header, record, end and separator
     * rows interleaved.
     */
    val matches = MutableLiveData<List<MatchRow>>()
    /**
     * Tournaments taken from the same successful response as the matches.
     */
    val standings = MutableLiveData<List<Tournament>>()
    /**
     * Set only when a failed response carries a message; reload() resets it to null.
     */
    val error = MutableLiveData<ErrorResult>()

    /**
     * Formats device-local days as strings, which are compared directly with the API's matchDate
     * strings.
     */
    private val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Parses "date time +0000" strings built in convertDate, so the resulting Date is an absolute
     * instant.
     */
    private val dateFormatterFull = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)
    /**
     * These stay null until init() runs; update() dereferences them with !!, so init() must run
     * before update().
     */
    private var today: String? = null
    private var tomorrow: String? = null
    private var todayPlus7Days: String? = null

    /**
     * Bounds for the past-matches range, built by stepping back from a fresh Date.
     */
    private var yesterday: String? = null
    private var todayMinus7Days: String? = null

    // 0 shows upcoming matches, anything else shows past matches
    private var type: Int = 0

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this block must stay below
     * the formatter fields or init() would see them unset.
     */
    init {
        init()
    }

    fun init() {
        // Runs again on each reload, so an app left open past midnight asks for the new day's
        // ranges.
        today = dateFormatter.format(Date())
        // The Calendar starts at now and is moved forward in steps: on the 10th, +1 gives the 11th
        // for tomorrow.
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_YEAR, 1)
        tomorrow = dateFormatter.format(c.time)

        // Adding 6 more to tomorrow lands seven days from today, e.g. the 17th; Calendar rolls
        // month and year boundaries.
        c.add(Calendar.DAY_OF_YEAR, 6)
        todayPlus7Days = dateFormatter.format(c.time)

        // Reset to now before stepping backwards, so the earlier forward steps don't carry over.
        c.time = Date()
        c.add(Calendar.DAY_OF_YEAR, -1)
        yesterday = dateFormatter.format(c.time)

        // Six more days back from yesterday gives today minus seven: on the 10th, yesterday is the
        // 9th and this is the 3rd.
        c.add(Calendar.DAY_OF_YEAR, -6)
        todayMinus7Days = dateFormatter.format(c.time)

        // Signals a pending request before update() starts; every update branch later posts
        // FINISHED.
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.WAITING, ""))
        update()
    }

    /**
     * A null type keeps the current list type; either way all date bounds are recomputed and
     * data is fetched again, and a request still pending is dropped.
     */
    fun reload(type: Int? = null) {
        error.value = null
        // Clearing disposes subscriptions still in flight, so a late response for the previous
        // type cannot overwrite the new list.
        mDisposable.clear()
        if (type != null) {
            this.type = type
        }
        init()
    }

    private fun update() {
        // A missing token reads as an empty string, and only a non-empty token counts as logged
        // in.
        val token = prefs.getString("USER_TOKEN", "")
        val isLoggedIn = !token.isNullOrEmpty()

        // Type 0 requests upcoming matches; any other value takes the past-matches branch below.
        if (type == 0) {
            if (isLoggedIn) {
                // Failures are turned into an error Result instead of an error signal, so zip
                // still emits and the subscriber needs no error handler.
                val getMatches = apiService.getMatches(
                        today!!, todayPlus7Days!!).map { Result.fromData(it)  }
                        .onErrorResumeNext { Single.just(Result.fromError(it, moshi!!)) }

                // If the profile call fails its Result has no data, so displayAds falls back to
                // false below.
                val getProfile = apiService.getUserProfile().map { Result.fromData(it)  }
                        .onErrorResumeNext { Single.just(Result.fromError(it, moshi!!)) }

                // zip emits once both requests have finished, pairing the matches and profile
                // results.
                mDisposable.add(
                Single.zip(getMatches, getProfile,
                        BiFunction { t1: Result<MatchesResponse>, t2: Result<UserProfileResponse> -> Pair(t1,  t2) } )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe{ responses ->
                            val matchesResponse = responses.first
                            val profileResponse = responses.second
                            // A success without data and an error without a message both leave
                            // matches and error unchanged; only the status update below happens.
                            if (matchesResponse.isSuccess && matchesResponse.data != null) {
                                standings.value = matchesResponse.data!!.tournaments
                                matches.value =
                                convertMatches(
                                        matchesResponse.data!!.matches,
                                        profileResponse.data?.userProfile?.displayAds  ?: false,
                                        isLoggedIn,
                                        type
                                )
                            }
                            else if (matchesResponse.isError && matchesResponse.error?.message != null) {
                                error.value = matchesResponse.error
                            }
                            // FINISHED is posted on every outcome, so the waiting state always
                            // ends.
                            status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.FINISHED, ""))
                        }
                )
            } else {
                // Without a token no profile is requested, and ads are always shown (displayAd
                // true).
                mDisposable.add(apiService.getMatches(
                        today!!, todayPlus7Days!!).map { Result.fromData(it)  }
                        .onErrorResumeNext { err: Throwable ->
                            Single.just(Result.fromError(err, moshi!!))
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { response ->
                            if (response.isSuccess && response.data  != null) {
                                standings.value = response.data!!.tournaments
                                matches.value =
                                convertMatches(
                                        response.data!!.matches,
                                        true,
                                        isLoggedIn,
                                        type
                                )
                            }
                            else if (response.isError && response.error?.message != null) {
                                error.value = response.error
                            }
                            status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.FINISHED, ""))
                        })
            }
        } else {
            // Past matches use the range from todayMinus7Days to yesterday.
            if (isLoggedIn) {
                val getMatches = apiService.getMatches(
                        todayMinus7Days!!, yesterday!!).map { Result.fromData(it)  }
                        .onErrorResumeNext { Single.just(Result.fromError(it, moshi!!)) }

                val getProfile = apiService.getUserProfile().map { Result.fromData(it)  }
                        .onErrorResumeNext { Single.just(Result.fromError(it, moshi!!)) }

                mDisposable.add(
                        Single.zip(getMatches, getProfile,
                                BiFunction { t1: Result<MatchesResponse>, t2: Result<UserProfileResponse> -> Pair(t1,  t2) } )
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe{ responses ->
                                    val matchesResponse = responses.first
                                    val profileResponse = responses.second
                                    if (matchesResponse.isSuccess && matchesResponse.data != null) {
                                        standings.value = matchesResponse.data!!.tournaments
                                        // The API order is reversed before conversion;
                                        // convertMatches groups only consecutive equal dates, so
                                        // reversing keeps groups together while flipping their
                                        // order.
                                        matches.value = convertMatches(
                                                matchesResponse.data!!.matches.reversed(),
                                                profileResponse.data?.userProfile?.displayAds  ?: false,
                                                isLoggedIn,
                                                type
                                        )
                                    }
                                    else if (matchesResponse.isError && matchesResponse.error?.message != null) {
                                        error.value = matchesResponse.error
                                    }
                                    status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.FINISHED, ""))
                                }
                )
            } else {
                // Logged-out past branch; as in the upcoming case, ads are forced on.
                mDisposable.add(apiService.getMatches(
                        todayMinus7Days!!, yesterday!!).map { Result.fromData(it)  }
                        .onErrorResumeNext { err: Throwable ->
                            Single.just(Result.fromError(err, moshi!!))
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { response ->
                            if (response.isSuccess && response.data  != null) {
                                standings.value = response.data!!.tournaments
                                matches.value = convertMatches(
                                        response.data!!.matches.reversed(),
                                        true,
                                        isLoggedIn,
                                        type
                                )
                            }
                            else if (response.isError && response.error?.message != null) {
                                error.value = response.error
                            }
                            status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.FINISHED, ""))
                        })
            }
        }
    }

    /**
     * Walks the matches in the given order, adding a date row when matchDate changes, a header
     * when the tournament changes, and a record row per match, with end rows closing groups. For
     * example, with type 0, A(d1,T1), B(d1,T2), C(d2,T2) gives Date d1, Header T1, A, End, Header
     * T2, B, End, AllStandings, End, VerticalLine, Date d2, Header T2, C, End, AllStandings, End.
     */
    private fun convertMatches(matchList: List<MatchItem>,
                               displayAd: Boolean,
                               isLoggedIn: Boolean,
                               displayType: Int): List<MatchRow> {
        // Track the current date and tournament groups; null date means no row has been added yet.
        var lastTimestampDate: String? = null
        var lastTournament: String? = null

        val list = ArrayList<MatchRow>()

        matchList.forEachIndexed { i, match ->
            if (lastTimestampDate == null) {
                // Only the very first match reaches this branch, so the ad flag and the list type
                // go on the top date row alone.
                lastTimestampDate = match.matchDate
                val pair = convertDate(match.matchDate, match.matchTime)
                // Stores the parsed UTC instant on the match itself, so each MatchItem is modified
                // in place.
                match.timestamp = pair.second
                list.add(MatchDateRow(pair.first, if (i == 0) displayAd else false, isLoggedIn, if (i == 0) type else -1, match))
                lastTournament = match.tournamentName
                list.add(MatchHeaderRow(match.tournamentName,
                        match.tournamentImage ?: "", match))
            } else if (lastTimestampDate != match.matchDate) {
                // A new date closes the open tournament group; in upcoming mode an all-standings
                // row with its own end row follows.
                list.add(MatchEndRow(match))
                if (displayType == 0) {
                    list.add(MatchAllStandingsRow(match))
                    list.add(MatchEndRow(match))
                }
                list.add(MatchVerticalLineRow(match))
                lastTimestampDate = match.matchDate
                val pair = convertDate(match.matchDate, match.matchTime)
                match.timestamp = pair.second
                // Later date rows never carry an ad and get -1 as their type.
                list.add(MatchDateRow(pair.first, false, isLoggedIn, -1, match))
                lastTournament = match.tournamentName
                list.add(MatchHeaderRow(match.tournamentName,
                        match.tournamentImage ?: "", match))
            } else {
                val pair = convertDate(match.matchDate, match.matchTime)
                match.timestamp = pair.second
            }

            // Catches tournament changes within one date; after a new date row the header was just
            // added, so this is skipped.
            if (lastTournament != match.tournamentName) {
                list.add(MatchEndRow(match))
                lastTournament = match.tournamentName
                list.add(MatchHeaderRow(match.tournamentName,
                        match.tournamentImage ?: "", match))
            }

            list.add(MatchRecordRow(match.teamA, match.teamB,
                    match.imageTeamA, match.imageTeamB, match.matchTime,
                    match.followsTeamA, match.followsTeamB,
                    match.homeScore, match.awayScore, match))
        }

        // Closes the last group the same way the loop closes a date group, minus the vertical
        // line.
        if (matchList.size > 0) {
            val lastMatch = matchList.last()
            list.add(MatchEndRow(lastMatch))
            if (displayType == 0) {
                list.add(MatchAllStandingsRow(lastMatch))
                list.add(MatchEndRow(lastMatch))
            }
        } else {
            // An empty upcoming list still gets a no-matches row and the standings link, built on
            // a blank MatchItem; an empty past list yields no rows.
            if (displayType == 0) {
                val matchItem = MatchItem("", "", "", null, "", "", "",
                        "", "", "", "", false, false, false, null,
                        null, null, null, null, null, null, null, null)
                list.add(MatchNoHeaderRow(displayAd, isLoggedIn, type, matchItem))
                list.add(MatchAllStandingsRow(matchItem))
                list.add(MatchEndRow(matchItem))
            }
        }
        return list
    }

    // Match date and time are given in UTC
    private fun convertDate(date: String, time: String) : Pair<String, Date> {
        // Appending +0000 makes the parse treat the API's date and time as UTC.
        val convertedDate = dateFormatterFull.parse("$date $time +0000")

        // The raw API date string is compared with the locally formatted day strings from init();
        // other dates get an empty label.
        if (date == today) return Pair((getApplication() as FanApplication)
                .getString(R.string.today), convertedDate)
        if (date == tomorrow) return Pair((getApplication() as FanApplication)
                .getString(R.string.tomorrow), convertedDate)
        if (date == yesterday) return Pair((getApplication() as FanApplication)
                .getString(R.string.yesterday), convertedDate)
        return Pair("", convertedDate)
    }
}
