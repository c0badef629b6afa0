/*
 * Hosts the onboarding flow in a single container. start packs an OnboardingType ordinal into the
 * intent, and on a fresh launch onCreate reads it back to add either the team-selection or the
 * registration fragment. Activity results are passed on to every attached fragment. The back-press
 * hook combines a stored preference with the fragment currently in the container.
 */
package si.telmetra.fan360.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import org.jetbrains.anko.intentFor
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.onboarding.models.OnboardingType

class OnboardingActivity : BaseActivity() {

  companion object {

    const val ONBOARDING_TYPE_EXTRA = "ui.onboarding.OnboardingActivity_onboardingTypeExtra"

    fun start(context: Context, type: OnboardingType) {
      val intent = context.intentFor<OnboardingActivity>()
      // Only the ordinal travels in the extras, and onCreate decodes it with
      // OnboardingType.fromOrdinal.
      intent.putExtra(ONBOARDING_TYPE_EXTRA, type.ordinal)
      context.startActivity(intent)
    }
  }

  /**
   * Both fragments are created lazily, so only the one a branch uses gets built.
   */
  private val registrationFragment by lazy { RegistrationFragment() }
  private val selectTeamFragment by lazy { SelectTeamFragment() }

  override fun getLayoutId(): Int = R.layout.activity_onboarding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    app.component.inject(this)

    when {
      // On recreation the fragment manager restores its own fragments. Adding them again here
      // would put duplicates in the container.
      savedInstanceState != null -> {}
      else -> {
        // A missing extras bundle and a missing key both yield ordinal 0.
        val type =
            OnboardingType.fromOrdinal(intent.extras?.getInt(ONBOARDING_TYPE_EXTRA, 0) ?: 0)

        when (type) {
          // Adds the team-selection fragment and records the step on the back stack. SELECT_TEAM
          // below adds the same fragment without a back-stack entry.
          OnboardingType.REGISTRATION -> {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, selectTeamFragment, SelectTeamFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss()
          }
          OnboardingType.SELECT_TEAM -> {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, selectTeamFragment, SelectTeamFragment.TAG)
                .commitAllowingStateLoss()
          }
          OnboardingType.LOGIN -> {
            // The type is assigned on the fragment instance before the transaction adds it.
            registrationFragment.type = type
            supportFragmentManager.beginTransaction()
                .add(R.id.container, registrationFragment, RegistrationFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss()
          }
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Forwards the result to each fragment currently in the manager, whichever request code
    // started it.
    supportFragmentManager.fragments.forEach {
      it.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun handleBackPressed(fm: FragmentManager): Boolean {
    val fragment = fm.findFragmentById(R.id.container)

    // True only when FIRST_LAUNCH is true or unset and the container does not hold a
    // UsernameFragment.
    return prefs.getBoolean("FIRST_LAUNCH", true)
        && fragment !is UsernameFragment
  }
}
