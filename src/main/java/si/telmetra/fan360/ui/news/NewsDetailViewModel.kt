/*
 * Loads one news item and its related news for a detail screen and exposes them through LiveData.
 * A caller passes NewsDetailParams to init, which stores them, resets status to WAITING and runs
 * update. update picks the detail endpoint by category and, outside the rumors category, also
 * fetches related items. Each request wraps success or failure in a Result and switches to the
 * main thread, then fills newsItem, related or error and sets status to FINISHED.
 * logNotificationEvent is a separate request whose outcome is discarded.
 */
package si.telmetra.fan360.ui.news

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

import si.telmetra.fan360.network.DefaultResponse
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.NewsDetailResponse
import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.network.RelatedNewsResponse
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class NewsDetailViewModel(app: FanApplication) : BaseViewModel(app) {

    /**
     * Stays null until init is called, and update does nothing while it is null.
     */
    private var params = MutableLiveData<NewsDetailParams?>()

    val error = MutableLiveData<ErrorResult>()
    val related = MutableLiveData<List<NewsItem>>()
    val newsItem = MutableLiveData<NewsItem>()

    /**
     * Starts in WAITING so observers see a pending state before any request is sent.
     */
    init {
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
    }

    fun init(params:NewsDetailParams) {
        this.params.value = params
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        update()
    }

    /**
     * Up to two requests can run at once, and each sets status to FINISHED when it completes, so
     * observers may see FINISHED before the other result arrives. With loadNews false and category
     * RUMORS, no request is sent and status stays WAITING.
     */
    private fun update() {
        if(params.value == null) {
            return
        }

        // Load newsItem
        if (params.value!!.loadNews) {
            // Rumors use their own detail endpoint, and any other category, including null, uses
            // the general news endpoint.
            when (params.value!!.newsCategory) {
                NewsCategory.RUMORS -> {
                    mDisposable.add(apiService.getRumorDetail(params.value!!.newsId)
                            .map<Result<NewsDetailResponse>>({ Result.fromData(it) })
                            .onErrorResumeNext({ throwable -> Single.just(Result.fromError(throwable, moshi)) })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { result ->
                                if (result.isSuccess && result.data != null) {
                                    newsItem.value = result.data.news
                                } else if (result.isError && result.error != null && result.error.message != null) {
                                    error.value = result.error
                                }

                                // Runs whether the call succeeded or failed, because
                                // onErrorResumeNext turns every failure into a Result. An error
                                // without a message leaves error unchanged and only moves status.
                                status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                            }))
                }
                else -> {
                    mDisposable.add(apiService.getNewsDetail(params.value!!.newsId)
                            .map<Result<NewsDetailResponse>>({ Result.fromData(it) })
                            .onErrorResumeNext({ throwable -> Single.just(Result.fromError(throwable, moshi)) })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer { result ->
                                if (result.isSuccess && result.data != null) {
                                    newsItem.value = result.data.news
                                } else if (result.isError && result.error != null && result.error.message != null) {
                                    error.value = result.error
                                }

                                status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                            }))
                }
            }
        }

        // Load related news
        if(params.value!!.newsCategory == null || params.value!!.newsCategory != NewsCategory.RUMORS) {
            // Related news is skipped only for rumors, so a null category still loads it.
            mDisposable.add(apiService.getRelatedNews(params.value!!.newsId, 10)
                    .map<Result<RelatedNewsResponse>>({ Result.fromData(it) })
                    .onErrorResumeNext({ throwable -> Single.just(Result.fromError(throwable, moshi)) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { result ->
                        if (result.isSuccess && result.data != null) {
                            // Dates are rewritten in place before the tags are built, so the list
                            // given to related already holds display dates.
                            val newList = convertDate(result.data.news)
                            newList.forEach {
                                if (it.tags != null && it.tags.size > 0) {
                                    // Tags a and b give "#a, #b". Items with null or empty tags
                                    // keep whatever tagList they already had.
                                    it.tagList = it.tags.map { "#$it" }.joinToString(separator = ", ")
                                }
                            }

                            related.value = newList
                        } else if (result.isError && result.error != null && result.error.message != null) {
                            error.value = result.error
                        }

                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    }))
        }
    }

    /**
     * Parses each item's date with the fixed yyyy-MM-dd pattern and overwrites it with the device
     * locale's medium date format. It mutates and returns the same NewsItem objects, and a null
     * source gives an empty list.
     */
    private fun convertDate(source: List<NewsItem>?): List<NewsItem> {
        // Locale.US keeps parsing of the numeric pattern independent of the device locale.
        val sourceFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val targetFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        return (source ?: emptyList()).map {
            val date = sourceFormat.parse(it.date)!!
            it.date = targetFormat.format(date)
            it
        }
    }

    fun logNotificationEvent(newsId: String) {
        // onErrorResumeNext turns failures into a Result, so the subscriber never receives an
        // error, and the result is ignored either way.
        mDisposable.add(apiService.logNotificationEvent("OPEN", "NEWS", newsId)
                .map<Result<DefaultResponse>>({ Result.fromData(it) })
                .onErrorResumeNext({ throwable -> Single.just(Result.fromError(throwable, moshi)) })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    // result is ignored
                }))
    }
}
