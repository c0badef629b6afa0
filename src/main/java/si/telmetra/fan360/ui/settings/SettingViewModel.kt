/*
 * Loads the user's profile from the API and publishes the outcome as LiveData. Both the init block
 * and the public init() set status to WAITING and call update, so creating the model starts one
 * request and each init() call starts another. A success fills profile, an error that has a
 * message fills error, and status becomes FINISHED after every response.
 */
package si.telmetra.fan360.ui.settings

import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.network.UserProfile
import si.telmetra.fan360.network.UserProfileResponse
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class SettingViewModel(app: FanApplication) : BaseViewModel(app) {

    val profile = MutableLiveData<UserProfile>()

    val error = MutableLiveData<ErrorResult>()

    init {
        //init
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.WAITING,""))
        // Creating the view model already starts the first profile request.
        update()
    }

     fun init() {
        status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.WAITING,""))
        update()
    }

    private fun update() {
        mDisposable.add(
            apiService.getUserProfile()
                .map { response -> Result.fromData(response) }
                .onErrorResumeNext { throwable: Throwable -> Single.just(Result.fromError(throwable, moshi)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result: Result<UserProfileResponse>? ->
                    when {
                        result?.isSuccess() == true && result.data != null  -> {
                            profile.value = result.data.userProfile
                        }
                        // An error without a message is not published, though status still becomes
                        // FINISHED.
                        result?.isError() == true && result.error != null && result.error.message != null -> {
                            error.value = result.error
                        }
                    }

                    // This is set after either branch, and also when neither branch matched, such
                    // as a success with null data.
                    status.value = Event(NetworkEventData(BaseViewModel.RequestStatus.FINISHED,""))
                }
        )
    }

}
