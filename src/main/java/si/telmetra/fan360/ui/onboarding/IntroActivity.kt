/*
 * Shows the intro screen, whose two buttons open onboarding, one in login mode and one in
 * registration mode. Its back-press hook returns the stored FIRST_LAUNCH preference.
 */
package si.telmetra.fan360.ui.onboarding

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import kotlinx.android.synthetic.main.activity_intro.*
import org.jetbrains.anko.startActivity
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.onboarding.models.OnboardingType

class IntroActivity : BaseActivity() {

  companion object {
    fun start(context: Context) {
      // Launches with no extras. The onboarding type is chosen only later, by the button the user
      // taps.
      context.startActivity<IntroActivity>()
    }
  }

  override fun getLayoutId(): Int = R.layout.activity_intro

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    app.component.inject(this)

    // Both buttons start OnboardingActivity with a different OnboardingType. This activity stays
    // underneath it.
    btnLogin.setOnClickListener {
      OnboardingActivity.start(this@IntroActivity, OnboardingType.LOGIN)
    }

    btnNext.setOnClickListener {
      OnboardingActivity.start(this@IntroActivity, OnboardingType.REGISTRATION)
    }
  }

  override fun handleBackPressed(fm: FragmentManager): Boolean {
    // Returns the stored FIRST_LAUNCH flag, or true when the flag has never been written.
    return prefs.getBoolean("FIRST_LAUNCH", true)
  }
}
