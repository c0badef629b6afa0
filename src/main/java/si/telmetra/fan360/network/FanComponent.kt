/*
 * Dagger singleton component built from DataModule that fills the @Inject members of the
 * application, activities, fragments and view models. Each target's injected fields stay unset
 * until the matching inject method is called on a component instance.
 */
package si.telmetra.fan360.network

import dagger.Component
import javax.inject.Singleton
import si.telmetra.fan360.ui.FanApplication
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.onboarding.RegistrationViewModel
import si.telmetra.fan360.ui.viewmodel.BaseViewModel

@Singleton
@Component(modules = [DataModule::class])
interface FanComponent {
    fun inject(fanApplication: FanApplication)
    fun inject(mainActivity: MainActivity)
    fun inject(activity: BaseActivity)
    fun inject(fragment: BaseFragment)
    fun inject(registrationViewModel: RegistrationViewModel)
    fun inject(baseViewModel: BaseViewModel)
}
