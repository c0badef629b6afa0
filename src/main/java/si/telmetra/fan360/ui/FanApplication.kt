package si.telmetra.fan360.ui

import android.app.Application
import si.telmetra.fan360.R
import si.telmetra.fan360.network.DaggerFanComponent
import si.telmetra.fan360.network.DataModule
import si.telmetra.fan360.network.FanComponent
import si.telmetra.fan360.notifications.NotificationService
import si.telmetra.fan360.ui.common.LocaleManager

/**
 * Builds the dependency graph once per process; the API address is the base_url setting.
 */
class FanApplication : Application() {

    lateinit var component: FanComponent

    override fun onCreate() {
        super.onCreate()
        // This is set before the graph is built, so anything created during the build can already
        // reach it.
        localeManager = LocaleManager(this)
        // Tests build their own graphs with the "test" database and leave this one alone.
        component = DaggerFanComponent.builder()
            .dataModule(DataModule(getString(R.string.base_url), this, DATABASE_NAME))
            .build()
        component.inject(this)
        // This runs on every start. Creating a channel that already exists does not duplicate it.
        NotificationService.createNotificationChannel(this)
    }

    companion object {
        private const val DATABASE_NAME = "fan360"

        /** Set when the application starts, before any activity attaches its base context. */
        var localeManager: LocaleManager? = null
    }
}
