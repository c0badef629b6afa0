/*
 * Saves the chosen language to the user profile and reports the outcome through LiveData.
 * changeLanguage posts WAITING, sends the save, and on the main thread posts either
 * languageChanged with FINISHED or the error with ERROR; onErrorResumeNext turns network failures
 * into a Result, so the subscriber receives a value rather than an error.
 */
package si.telmetra.fan360.ui.settings

import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.settings.models.SaveUserProfileBody
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData
import java.util.Locale

class LanguageViewModel(app: FanApplication) : BaseViewModel(app) {
    val languageChanged = MutableLiveData<Boolean>()
    val error = MutableLiveData<ErrorResult>()

    fun init() {
    }

    fun changeLanguage(language: String) {
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        // The language code is joined to the device's default country, so "sl" on a device whose
        // default locale country is "SI" is sent as "sl_SI".
        mDisposable.add(
            apiService.saveUserProfile(
                SaveUserProfileBody(
                    language = language + '_' + Locale.getDefault().country
                )
            )
                .map { Result.fromData(it) }
                .onErrorResumeNext { Single.just(Result.fromError(it, moshi)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.isSuccess && result.data != null) {
                        languageChanged.value = true
                        status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                    } else if (result.isError && result.error?.message != null) {
                        error.value = result.error
                        status.value = Event(NetworkEventData(RequestStatus.ERROR, ""))
                    } else {
                        // A success without data, or an error without a message, still ends in
                        // ERROR, so the waiting state is always replaced.
                        status.value = Event(NetworkEventData(RequestStatus.ERROR, ""))
                    }
                }
        )
    }
}
