/*
 * Loads the news landing screen: four news categories, a short tweet feed, a followed-team match
 * in progress with its summary, and whether to show ads, plus a separate longer tweet list. Every
 * request follows one Rx chain: the response is wrapped in Result, failures are turned into an
 * error Result via moshi, and the consumer runs on the main thread to publish data or the error.
 * Each consumer then marks its own section state and the shared status as FINISHED, so status
 * reflects whichever request ended last, not all of them. Tweet and news dates are rewritten in
 * place into display strings before being published. Construction, init and reloadNewsLanding all
 * start a fresh round of update requests.
 */
package si.telmetra.fan360.ui.news

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.MatchItem
import si.telmetra.fan360.network.MatchSummaryResponse
import si.telmetra.fan360.network.MatchesResponse
import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.network.NewsResponse
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.network.TweetItem
import si.telmetra.fan360.network.TweetsResponse
import si.telmetra.fan360.network.UserProfileResponse
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.matches.models.MatchSummary
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.news.models.NewsFilter
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class NewsViewModel(app: FanApplication) : BaseViewModel(app) {
    /**
     * Set to a fresh NewsParams by init and initTweetList.
     */
    private var params = MutableLiveData<NewsParams>()

    /**
     * Each data LiveData below is filled by exactly one request in update, or by getMatchDetails
     * for match.
     */
    val following: MutableLiveData<List<NewsItem>>
    val trending: MutableLiveData<List<NewsItem>>
    val rumors: MutableLiveData<List<NewsItem>>
    val videos: MutableLiveData<List<NewsItem>>
    val tweets: MutableLiveData<List<TweetItem>>
    val match: MutableLiveData<Pair<MatchItem, MatchSummary>>
    val displayAd: MutableLiveData<Boolean>
    val error: MutableLiveData<ErrorResult>

    /**
     * Per-section request states: WAITING until that section's request completes, then FINISHED
     * whether it succeeded or failed.
     */
    val followingState: MutableLiveData<Event<NetworkEventData>>
    val trendingState: MutableLiveData<Event<NetworkEventData>>
    val rumorsState: MutableLiveData<Event<NetworkEventData>>
    val videosState: MutableLiveData<Event<NetworkEventData>>
    val tweetState: MutableLiveData<Event<NetworkEventData>>
    val matchState: MutableLiveData<Event<NetworkEventData>>

    /**
     * Kept apart from tweets: updateTweetList fills this with up to 100 tweets, while tweets holds
     * the 10 shown on the landing screen.
     */
    val tweetList: MutableLiveData<List<TweetItem>>

    init {
        following = MutableLiveData()
        trending = MutableLiveData()
        rumors = MutableLiveData()
        videos = MutableLiveData()
        tweets = MutableLiveData()
        match = MutableLiveData()
        displayAd = MutableLiveData()
        error = MutableLiveData()

        tweetList = MutableLiveData()

        followingState = MutableLiveData()
        trendingState = MutableLiveData()
        rumorsState = MutableLiveData()
        videosState = MutableLiveData()
        tweetState = MutableLiveData()
        matchState = MutableLiveData()

        // All six section states receive the very same Event object held by status, not separate
        // copies.
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        followingState.value = status.value
        trendingState.value = status.value
        rumorsState.value = status.value
        videosState.value = status.value
        tweetState.value = status.value
        matchState.value = status.value

        // Requests start as soon as the view model is built, so a later init() call sends a
        // second, overlapping round.
        update()
    }

    /**
     * Resets every state to WAITING and fetches again; requests already in flight are not
     * cancelled and may still publish afterwards.
     */
    fun init() {
        params.value = NewsParams()

        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        followingState.value = status.value
        trendingState.value = status.value
        rumorsState.value = status.value
        videosState.value = status.value
        tweetState.value = status.value
        matchState.value = status.value

        update()
    }

    /**
     * Clears the published data first, so observers see empty lists and null match, ad flag and
     * error before new results arrive.
     */
    fun reloadNewsLanding() {
        following.value = emptyList()
        trending.value = emptyList()
        rumors.value = emptyList()
        videos.value = emptyList()
        tweets.value = emptyList()
        match.value = null
        displayAd.value = null
        error.value = null

        init()
    }

    /**
     * Unlike init, this leaves status and tweetState as they were before the request.
     */
    fun initTweetList() {
        params.value = NewsParams()
        updateTweetList()
    }

    /**
     * Clears the old list and any shown error, then reloads only the long tweet list.
     */
    fun reloadTweets() {
        tweetList.value = emptyList()
        error.value = null

        initTweetList()
    }

    @SuppressLint("CheckResult")
    private fun updateTweetList() {
        // Because onErrorResumeNext turns every failure into an error Result, the success Consumer
        // is the only path taken and no onError handler is passed.
        mDisposable.add(
            apiService.getTweets(100)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<TweetsResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            // Tweet ages are computed once here, so they stay fixed until the next
                            // load.
                            tweetList.value = convertTweetItems(result.data!!.tweets)
                        } else if (result.isError() && result.error?.message != null) {
                            // An error Result with no message is dropped: neither data nor error
                            // changes, yet the states below still become FINISHED.
                            error.value = result.error
                        }

                        // Both states are set regardless of outcome, so the UI can stop its
                        // loading indicator on failure too.
                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        tweetState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )
    }

    // Rewrites each tweet date as a relative age (s, m, h) or, when older than a day, a display date
    private fun convertTweetItems(items: List<TweetItem>): List<TweetItem> {
        // Parses timestamps of the form weekday, month, day, time, zone offset, year; Locale.US
        // makes the English day and month names parse on any device locale.
        val defaultDateFormatTW = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
        val formatDateDisplay = DateFormat.getDateInstance(DateFormat.MEDIUM)
        formatDateDisplay.timeZone = TimeZone.getDefault()

        // One reference time for the whole batch, so all ages are measured from the same instant.
        val nowMs = Date().time

        // Items are changed in place; the list returned is the input list itself.
        items.map {
            try {
                // Age in whole seconds. Example: a tweet 150 s old gives diff 150, which fails the
                // 60 test but passes 3600, giving "2m" by integer division; 90000 s exceeds 86400
                // and falls to the display date. A future timestamp gives a negative diff and
                // shows as, for example, "-5s".
                val diff = (nowMs - defaultDateFormatTW.parse(it.date)!!.time) / 1000

                when {
                    diff < 60L -> it.date = "${diff}s"
                    diff < 60L * 60L -> it.date = "${diff / 60L}m"
                    diff < 60L * 60L * 24L -> it.date = "${diff / (60L * 60L)}h"
                    else -> it.date = formatDateDisplay.format(defaultDateFormatTW.parse(it.date)!!)
                }
            } catch (e: ParseException) {
                // An unparsable date stays as it was. This includes a date already converted to
                // "2m" if the same items are passed through again.
                e.printStackTrace()
            }

            return@map it
        }
        return items
    }

    @SuppressLint("CheckResult")
    private fun update() {
        mDisposable.add(
            apiService.getNews(NewsCategory.FOLLOWING.key, NewsFilter.ALL.key, 0, 10)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<NewsResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            // Tags become a display string, for example tags a and b give "#a,
                            // #b"; items with null or empty tags keep their tagList unchanged.
                            val list = convertDate(result.data!!.news)
                            for (item in list) {
                                if (item.tags != null && item.tags!!.isNotEmpty()) {
                                    item.tags!!.map { "#$it" }.also {
                                        item.tagList = it.joinToString(", ")
                                    }
                                }
                            }

                            following.value = list
                        } else if (result.isError() && result.error?.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        followingState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )

        // Trending, rumors and videos use the same chain but skip the tag joining; videos asks for
        // 5 items instead of 10.
        mDisposable.add(
            apiService.getNews(NewsCategory.TRENDING.key, NewsFilter.ALL.key, 0, 10)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<NewsResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            trending.value = convertDate(result.data!!.news)
                        } else if (result.isError() && result.error?.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        trendingState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )

        mDisposable.add(
            apiService.getNews(NewsCategory.RUMORS.key, NewsFilter.ALL.key, 0, 10)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<NewsResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            rumors.value = convertDate(result.data!!.news)
                        } else if (result.isError() && result.error?.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        rumorsState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )

        mDisposable.add(
            apiService.getNews(NewsCategory.VIDEOS.key, NewsFilter.ALL.key, 0, 5)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<NewsResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            videos.value = convertDate(result.data!!.news)
                        } else if (result.isError() && result.error?.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        videosState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )

        // Landing tweet feed of 10, sharing tweetState with updateTweetList.
        mDisposable.add(
            apiService.getTweets(10)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<TweetsResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            tweets.value = convertTweetItems(result.data!!.tweets)
                        } else if (result.isError() && result.error?.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        tweetState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )

        // Matches
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The match query spans yesterday to tomorrow as yyyy-MM-dd strings built from the
        // device's default calendar and time zone.
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
        }.time
        val tomorrowS = dateFormat.format(tomorrow)
        val yesterday = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
        }.time
        val yesterdayS = dateFormat.format(yesterday)

        mDisposable.add(
            apiService.getMatches(yesterdayS, tomorrowS)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<MatchesResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            // Server date and time are joined with "+0000", so they are read as
                            // UTC and then shown in the device's zone.
                            val defaultDateFormatTZ = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)
                            val nowMs = Date().time
                            val formatDateDisplay = DateFormat.getDateInstance(DateFormat.LONG)
                            val formatTimeDisplay = DateFormat.getTimeInstance(DateFormat.SHORT)

                            // Keeps matches of followed teams that started within the last 90 minutes
                            val list = result.data!!.matches
                                .filter {
                                    // Builds a string such as the date, a space, the time, then
                                    // the added offset, matching the pattern above.
                                    val date = defaultDateFormatTZ.parse("${it.matchDate} ${it.matchTime} +0000")
                                    if (date != null) {
                                        // Every parsed match is rewritten here, including those
                                        // the filter then drops; matchTime is replaced by the
                                        // localized short time.
                                        it.matchDateFormatted = formatDateDisplay.format(date)
                                        it.matchTime = formatTimeDisplay.format(date)
                                        it.timestamp = date

                                        // Seconds from now to kickoff; negative means the match
                                        // has begun.
                                        val diff = (date.time - nowMs) / 1000

                                        // Kept only when kickoff is under 5400 s (90 minutes) ago
                                        // and the user follows either team. Example: kickoff 30
                                        // minutes ago gives -1800 and is kept if followed; kickoff
                                        // 2 hours ago gives -7200 and is dropped; a future kickoff
                                        // is dropped.
                                        diff < 0L && diff > -5400 && (it.followsTeamA || it.followsTeamB)
                                    } else {
                                        false
                                    }
                                }

                            // Only the first kept match, in server order, is shown; none leaves
                            // match null.
                            if (list.isEmpty()) {
                                match.value = null
                            } else {
                                // Starts a second request, so matchState below becomes FINISHED
                                // before the summary arrives and again when getMatchDetails
                                // completes.
                                getMatchDetails(list.first())
                            }
                        } else if (result.isError() && result.error?.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        matchState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )

        // A missing or empty token means no signed-in user, so ads are shown without asking the
        // server.
        val token = prefs.getString("USER_TOKEN", "")
        if (token.isNullOrEmpty()) {
            displayAd.value = true
        } else {
            mDisposable.add(
                apiService.getUserProfile()
                    .map { Result.fromData(it) }
                    .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        Consumer { result: Result<UserProfileResponse> ->
                            if (result.isSuccess() && result.data != null) {
                                // The profile decides whether ads are shown.
                                displayAd.value = result.data!!.userProfile.displayAds
                            } else if (result.isError() && result.error?.message != null) {
                                // A failed profile load hides ads; an error without a message
                                // leaves displayAd unchanged. This request never touches status or
                                // any section state.
                                displayAd.value = false
                            }
                        }
                    )
            )
        }
    }

    /**
     * Fetches the summary of the chosen match and publishes it paired with the match item from the
     * list.
     */
    @SuppressLint("CheckResult")
    private fun getMatchDetails(match: MatchItem) {
        mDisposable.add(
            apiService.getMatchSummary(match.sportRadarMatchId)
                .map { Result.fromData(it) }
                .onErrorResumeNext(Function { Single.just(Result.fromError(it, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { result: Result<MatchSummaryResponse> ->
                        if (result.isSuccess() && result.data != null) {
                            // this.match refers to the LiveData, since the parameter match hides
                            // it.
                            this.match.value = Pair(match, result.data!!.toModel())
                        } else if (result.isError() && result.error?.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                        matchState.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }
                )
        )
    }

    /**
     * Returns an empty list for null input; otherwise rewrites each item's date in place from
     * yyyy-MM-dd to the locale's medium date format and returns the same items. Because parse
     * reads only a leading match, a date string followed by a time also parses.
     */
    private fun convertDate(source: List<NewsItem>?): List<NewsItem> {
        val sourceFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val formatDateDisplay = DateFormat.getDateInstance(DateFormat.MEDIUM)

        return source?.map {
            it.date = formatDateDisplay.format(sourceFormat.parse(it.date)!!)

            return@map it
        } ?: emptyList()
    }
}
