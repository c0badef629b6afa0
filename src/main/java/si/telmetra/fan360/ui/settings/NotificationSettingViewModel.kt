/*
 * Loads the user's notification preferences and saves changes to them. On construction it posts
 * WAITING and fetches the profile, whose seven flags become a list with an "all" row first,
 * published through settings. toggle reads that list and applies either one change or the all
 * switch. It then recomputes the all row, sends all seven flags in one save and republishes the
 * same list on success. The NotificationSetting objects in the list are shared with the adapter
 * rows and changed in place.
 */
package si.telmetra.fan360.ui.settings

import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import si.telmetra.fan360.network.ErrorResult
import si.telmetra.fan360.network.NotificationData
import si.telmetra.fan360.network.NotificationSetting
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.settings.models.SaveUserProfileBody
import si.telmetra.fan360.ui.viewmodel.BaseViewModel
import si.telmetra.fan360.ui.viewmodel.Event
import si.telmetra.fan360.ui.viewmodel.NetworkEventData

class NotificationSettingViewModel(app: FanApplication) :
    BaseViewModel(app) {
    val settings = MutableLiveData<List<NotificationSetting>>()
    val error = MutableLiveData<ErrorResult>()

    fun init() {
        status.value = Event(NetworkEventData(RequestStatus.WAITING, ""))
        update()
    }

    /**
     * Initializers and init blocks run in declaration order, so settings and error exist before
     * init() starts the load. init() is also public, so it can be called again to reload.
     */
    init {
        init()
    }

    private fun update() {
        mDisposable.add(
            apiService.getUserProfile()
                .map { Result.fromData(it) }
                .onErrorResumeNext { Single.just(Result.fromError(it, moshi)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.isSuccess && result.data != null) {
                        parseNotifications(result.data.userProfile.notifications)
                    } else if (result.isError && result.error?.message != null) {
                        error.value = result.error
                    }

                    // A failed load posts ERROR, so the screen replaces the spinner with the error.
                    status.value = Event(NetworkEventData(if (result.isSuccess) RequestStatus.FINISHED else RequestStatus.ERROR, ""))
                }
        )
    }

    private fun parseNotifications(data: NotificationData) {
        val settingsList = ArrayList<NotificationSetting>()
        // The all row is checked only when every flag is on; with news off and the rest on, all is
        // false.
        val all = data.goals && data.fouls && data.substitutions && data.redCards && data.yellowCards &&
                data.news && data.matchStatus
        // The all row comes first, and ids keep mixed case because the adapter and toggle compare
        // them lower-cased.
        settingsList.add(NotificationSetting("-1", all))
        settingsList.add(NotificationSetting("MatchStatus", data.matchStatus))
        settingsList.add(NotificationSetting("Goals", data.goals))
        settingsList.add(NotificationSetting("Fouls", data.fouls))
        settingsList.add(NotificationSetting("Substitutions", data.substitutions))
        settingsList.add(NotificationSetting("RedCards", data.redCards))
        settingsList.add(NotificationSetting("YellowCards", data.yellowCards))
        settingsList.add(NotificationSetting("News", data.news))

        settings.value = settingsList
    }

    fun toggle(settingId: String, isChecked: Boolean) {
        val currentSettings = settings.value
        // A toggle before the profile has loaded has no list to read, so it is logged and dropped
        // without a save.
        if (currentSettings == null) {
            Log.e("frn", "Settings are not known yet, this should not happen")
            return
        }

        // Flags start false, so any flag whose row is absent from the list is sent as off.
        var matchStatus = false
        var goals = false
        var fouls = false
        var substitutions = false
        var redCards = false
        var yellowCards = false
        var news = false

        // Update current list values
        if (settingId == "-1") {
            // Switching the all row sets every row, including itself, and every flag to the same
            // value.
            currentSettings.forEach { it.checked = isChecked }

            matchStatus = isChecked
            goals = isChecked
            fouls = isChecked
            substitutions = isChecked
            redCards = isChecked
            yellowCards = isChecked
            news = isChecked
        } else {
            // A single change starts from the list's current values, so the save carries the whole
            // set and not just one flag.
            currentSettings.forEach {
                // Read current values
                when (it.id.toLowerCase()) {
                    "matchstatus" -> matchStatus = it.checked
                    "goals" -> goals = it.checked
                    "fouls" -> fouls = it.checked
                    "substitutions" -> substitutions = it.checked
                    "redcards" -> redCards = it.checked
                    "yellowcards" -> yellowCards = it.checked
                    "news" -> news = it.checked
                }
            }

            // Override state of change
            when (settingId.toLowerCase()) {
                "matchstatus" -> matchStatus = isChecked
                "goals" -> goals = isChecked
                "fouls" -> fouls = isChecked
                "substitutions" -> substitutions = isChecked
                "redcards" -> redCards = isChecked
                "yellowcards" -> yellowCards = isChecked
                "news" -> news = isChecked
            }
        }

        // Recheck if all values made "all" state valid
        val all: Boolean = matchStatus && goals && fouls && substitutions && redCards && yellowCards &&
                news

        // Update all setting value with all state
        currentSettings.filter { it.id == "-1" }.firstOrNull()?.checked = all

        // With everything on, turning Goals off makes goals false, so all becomes false and the
        // all row is unchecked before the save. The flags are passed by position, so their order
        // must match SaveUserProfileBody's parameters.
        mDisposable.add(
            apiService.saveUserProfile(
                SaveUserProfileBody(
                    goals, fouls, substitutions, redCards, yellowCards, news, matchStatus
                )
            )
                .map { Result.fromData(it) }
                .onErrorResumeNext { Single.just(Result.fromError(it, moshi)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.isSuccess && result.data != null) {
                        // Reposting the same list lets observers redraw rows whose checked state
                        // changed in place, such as the all row.
                        settings.value = currentSettings
                    } else if (result.isError && result.error?.message != null) {
                        error.value = result.error
                    }

                    status.value = Event(NetworkEventData(RequestStatus.FINISHED, ""))
                }
        )
    }
}
