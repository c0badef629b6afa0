/*
 * Supplies paged news to the list screen. Reloading means setting new params and invalidating the
 * current data source. The factory holds the params LiveData and publishes each source it builds
 * through liveSource. resultCount and error are switchMapped from that source, so they always
 * follow the newest source. newsList pages through the factory, loading 30 items first and then 20
 * per page.
 */
package si.telmetra.fan360.ui.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class NewsListViewModel(app: FanApplication) : BaseViewModel(app) {

    private var params = MutableLiveData<NewsListParams>()

    private val newsFactory = NewsDataSource.Factory(params, apiService, mDisposable, moshi)
    /**
     * switchMap moves to the replacement source after invalidation, so counts and errors from a
     * discarded source stop arriving.
     */
    val numNewsResults: LiveData<Int> = Transformations.switchMap(newsFactory.liveSource) { it.resultCount }
    val error: LiveData<ErrorResult> = Transformations.switchMap(newsFactory.liveSource) { it.error }

    private val pagedConfig = PagedList.Config.Builder()
        .setInitialLoadSizeHint(30)
        .setPageSize(20)
        .build()

    val newsList = LivePagedListBuilder(newsFactory, pagedConfig).build()

    init {
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.WAITING, ""))
    }

    fun init(params: NewsListParams) {
        this.params.value = params
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.WAITING, ""))
    }

    fun reloadNews(params: NewsListParams) {
        // The params are set before invalidating, so the replacement source is created once the
        // new category and filter are in place.
        this.params.value = params
        // Invalidating the current data source forces the news to be loaded again
        newsFactory.liveSource.value?.invalidate()
    }
}
