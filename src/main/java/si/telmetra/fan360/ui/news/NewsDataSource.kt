/*
 * Pages news items from the service into a positional paging source. Both load methods call the
 * shared items helper with an offset and limit, then reformat each item's tags and date before
 * passing the page to the paging callback. The helper turns the network Single into a success or
 * error result on the main thread. It also updates the resultCount and error LiveData that
 * observers watch. The nested factory keeps the latest list parameters and invalidates the last
 * source it created when they change, so paging asks it for a new source.
 */
package si.telmetra.fan360.ui.news

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PositionalDataSource

import com.squareup.moshi.Moshi

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.FanService
import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.network.NewsResponse
import si.telmetra.fan360.network.Result

class NewsDataSource(
        private val apiService: FanService,
        private val newsParams: NewsListParams,
        private val disposable: CompositeDisposable,
        private val moshi: Moshi
) : PositionalDataSource<NewsDataItem>() {

    /**
     * Total result count from the last successful response, set on the main thread.
     */
    val resultCount = MutableLiveData<Int>()
    /**
     * Cleared to null after each successful page and set to the failure when a load fails.
     */
    val error = MutableLiveData<ErrorResult>()

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<NewsDataItem>) {
        // Tags become comma-joined hashtags, so [a, b] becomes "#a, #b"; null or empty tags leave
        // tagList as it was. The date must be in yyyy-MM-dd form and is rewritten in the default
        // locale's medium date style.
        val responseTransformer: (NewsItem)->NewsDataItem = { item: NewsItem ->
            item.tags?.takeIf { it.isNotEmpty() }?.let { tags -> item.tagList = tags.map { "#$it" }.joinToString(separator = ", ") }
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(item.date)!!
            item.date = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
            NewsDataItem(item, newsParams.category, newsParams.filter, newsParams.viewType)
        }

        items(params.requestedStartPosition, params.requestedLoadSize, { response: NewsResponse ->
            error.value = null
            // Passes the requested start position and the server's total count so the paged list
            // can size itself. A missing news list gives an empty page.
            callback.onResult(response.news?.map(responseTransformer) ?: listOf(), params.requestedStartPosition, response.totalResults)
        }, { result: ErrorResult ->
            error.value = result
        })
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<NewsDataItem>) {
        val responseTransformer: (NewsItem)->NewsDataItem = { item: NewsItem ->
            item.tags?.takeIf { it.isNotEmpty() }?.let { tags -> item.tagList = tags.map { "#$it" }.joinToString(separator = ", ") }
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(item.date)!!
            item.date = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(date)
            NewsDataItem(item, newsParams.category, newsParams.filter, newsParams.viewType)
        }

        items(params.startPosition, params.loadSize, { response: NewsResponse ->
            error.value = null
            // Range loads pass only the items, because their positions come from params.
            callback.onResult(response.news?.map(responseTransformer) ?: listOf())
        }, { result: ErrorResult ->
            error.value = result
        })
    }

    /**
     * Fetches one slice for the current category and filter, passing offset as the service's page
     * argument unchanged.
     */
    protected fun items(offset: Int, limit: Int, callback: (NewsResponse)->Unit, errorCallback: (ErrorResult)->Unit) {
        // Failures are turned into error Results instead of ending the stream, so the subscriber
        // handles both outcomes. The subscription joins the shared disposable and is cleared along
        // with it.
        disposable.add(
                apiService
                        .getNews(type = newsParams.category.key, filter = newsParams.filter.key, page = offset, limit = limit)
                        .map { Result.fromData(it) }
                        .onErrorResumeNext { t: Throwable -> Single.just(Result.fromError(t, moshi)) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { response ->
                            if (response.isSuccess && response.data != null) {
                                // Records the total before handing the data on.
                                resultCount.value = response.data.totalResults
                                callback(response.data)
                            } else if (response.isError && response.error?.message != null) {
                                Log.e("frn", "response error message: " + response.error.message)
                                errorCallback(response.error)
                            } else if (response.isError && response.error != null ) {
                                Log.e("frn", "response error: " + response.error.errorType.name)
                                errorCallback(response.error)
                            } else {
                                // Reached when there is neither data nor an error, in which case a
                                // generic error result is reported.
                                errorCallback(ErrorResult(400, "000", null, Throwable()))
                            }
                        })
        )
    }

    /**
     * Creates data sources for the paged list, using the latest parameters from the given
     * LiveData.
     */
    class Factory(newsParamsLive: LiveData<NewsListParams>,
                       protected val apiService: FanService, private val disposable: CompositeDisposable, private val moshi: Moshi)
        : DataSource.Factory<Int, NewsDataItem>() {

        protected var newsParams: NewsListParams
        val liveSource = MutableLiveData<NewsDataSource>()


        init {
            // Starts from the current value, or from default parameters if none is set yet.
            newsParams = newsParamsLive.value ?: NewsListParams()
            // observeForever must be called on the main thread, so the factory must be built
            // there. Each new value, with null mapped to defaults, replaces the parameters and
            // invalidates the current source so paging creates a new one.
            newsParamsLive.observeForever {
                newsParams = it ?: NewsListParams()
                invalidateLastDataSource()
            }
        }

        /**
         * Does nothing if no source has been published yet.
         */
        fun invalidateLastDataSource() { liveSource.value?.invalidate() }

        override fun create(): NewsDataSource {
            // Each source keeps the parameters that were current when it was created.
            val newDataSource = NewsDataSource(apiService, newsParams, disposable, moshi)
            // postValue publishes asynchronously, so liveSource may briefly still point at the
            // previous source.
            liveSource.postValue(newDataSource)
            return newDataSource
        }
    }
}
