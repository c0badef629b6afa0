/*
 * Loads the "Rewards" page content from the API and publishes it to the fragment through LiveData.
 * update() wraps both success and failure into a Result, so the subscriber always receives a value
 * on the main thread. It then sets content or error and marks the status FINISHED. Each
 * subscription is added to mDisposable.
 */
package si.telmetra.fan360.ui.rewards

import androidx.lifecycle.MutableLiveData

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class RewardsViewModel(app: FanApplication) : BaseViewModel(app) {

    val content = MutableLiveData<String>()
    val error = MutableLiveData<ErrorResult>()

    init {
        // WAITING is posted before the first request, which starts from the constructor.
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        update()
    }

    /**
     * Asks for the content again, on top of the fetch made at construction.
     */
    fun init() {
        update()
    }

    private fun update() {
        mDisposable.add(
            apiService.getPageContent("Rewards")
                .map { content ->
                    Result.fromData(content)
                }.onErrorResumeNext {
                    // Failures become an error Result parsed with moshi, so the stream never ends
                    // with an error and the subscriber handles both outcomes.
                    Single.just(Result.fromError(it, moshi))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.isSuccess() && result.data != null) {
                        // HTML rendering ignores plain newlines, so "a\nb" becomes "a<br/>b" and
                        // keeps its line break once shown.
                        content.value = result.data.content.replace("\n", "<br/>")
                    } else if (result.isError()) {
                        error.value = result.error
                    }
                    // Without content the fragment shows its empty state instead of the spinner.
                    if (!result.isSuccess()) content.value = null

                    // FINISHED is posted after every outcome: success, error, or success without
                    // data.
                    status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                }
        )
    }
}
