/*
 * Builds view models by reflectively calling a constructor that takes only FanApplication. If that
 * fails, it builds RegistrationViewModel directly when asked for it, and otherwise throws
 * IllegalArgumentException.
 */
package si.telmetra.fan360.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Singleton

import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.onboarding.RegistrationViewModel

@Singleton
class ViewModelFactory(val app: FanApplication): ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        var instance = try {  modelClass.getDeclaredConstructor(FanApplication::class.java).newInstance(app) }
        catch (e: Exception) {
            e.printStackTrace()
            when {
                modelClass.isAssignableFrom(RegistrationViewModel::class.java) -> {RegistrationViewModel(app)}
                else -> throw IllegalArgumentException("Unknown ViewModel class")
            }
        }

        // The cast holds because instance either comes from modelClass or is a
        // RegistrationViewModel, which modelClass is assignable from.
        return instance as T
    }


}
