/*
 * Shared base for view models that need the injected network, JSON and preference dependencies.
 * Subclasses hand request observables to updateRemote, which posts each outcome to status as a
 * one-shot Event tagged with the caller's request ID.
 */
package si.telmetra.fan360.ui.viewmodel

import android.content.SharedPreferences
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import si.telmetra.fan360.network.ErrorResponse
import si.telmetra.fan360.network.FanService
import si.telmetra.fan360.network.ImageDownloadService
import si.telmetra.fan360.ui.FanApplication

open class BaseViewModel(app: FanApplication) : AndroidViewModel(app) {

    enum class RequestStatus {
        WAITING, STARTED, FINISHED, ERROR
    }

    @Inject lateinit var apiService: FanService
    @Inject lateinit var imageDownloadService: ImageDownloadService
    @Inject lateinit var moshi: Moshi

    @Inject lateinit var prefs: SharedPreferences

    /**
     * Collects the subscriptions that updateRemote starts.
     */
    protected val mDisposable = CompositeDisposable()

    /**
     * Observers match results by requestID, and the Event wrapper lets each result be handled only
     * once.
     */
    val status  = MutableLiveData<Event<NetworkEventData>>()


    /**
     * Injection happens at construction, so the lateinit fields are set before any subclass code
     * uses them.
     */
    init {
        getApplication<FanApplication>().component.inject(this)
    }

    fun updateRemote(observable: Observable<out ErrorResponse>, requestID: String, tag: String = this::class.java.simpleName ) {
        // Results are observed on the main thread because status.value may only be set there.
        mDisposable.add(observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread()).subscribe({ response ->
                if (response.status == "success") {
                    // Only an exact "success" status counts as FINISHED. Any other value gives
                    // ERROR and logs the message under tag, which defaults to the runtime
                    // subclass's simple name.
                    status.value = Event(NetworkEventData(RequestStatus.FINISHED, requestID))
                } else {
                    status.value = Event(NetworkEventData(RequestStatus.ERROR, requestID))
                    Log.w(tag, response.message)
                }
            }, { e ->
                e?.printStackTrace()
                // A stream error is reported the same way as a non-success response.
                status.value = Event(NetworkEventData(RequestStatus.ERROR, requestID))
            })
        )

    }
}
