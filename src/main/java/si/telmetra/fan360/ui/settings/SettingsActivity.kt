/*
 * Builds the settings screen. A scroll listener switches the toolbar between transparent and
 * opaque, and the greeting starts as a placeholder until the view model's profile supplies a
 * username. Cards open the team-selection, notification, language and terms screens. Logout asks
 * for confirmation first, then clears the stored user keys and restarts the task at the intro
 * screen.
 */
package si.telmetra.fan360.ui.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.intentFor
import si.telmetra.fan360.R
import si.telmetra.fan360.network.UserProfile
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.onboarding.IntroActivity
import si.telmetra.fan360.ui.onboarding.OnboardingActivity
import si.telmetra.fan360.ui.onboarding.models.OnboardingType
import si.telmetra.fan360.ui.videos.WebPlayerActivity

class SettingsActivity : BaseActivity() {
    private lateinit var viewModel: SettingViewModel
    /**
     * Starts true because the scroll view opens at the top, so the toolbar begins transparent.
     */
    private var toolbarBackgroundTransparent = true

    companion object {
        fun start(context: Context) {
            context.startActivity(context.intentFor<SettingsActivity>())
        }
    }

    override fun getLayoutId() = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        try {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // Toolbar turns opaque once the content is scrolled away from the top
        toolbar.viewTreeObserver.addOnScrollChangedListener {
            // The flag stops the opaque color from being set again on every scroll event. Going
            // from scrollY 0 to 1 clears the flag and paints the toolbar blue. Later scrolls with
            // scrollY at 1 or more match neither branch. Returning to 0 makes it transparent
            // again.
            if (toolbarBackgroundTransparent && scrollView.scrollY >= 1) {
                toolbarBackgroundTransparent = false
                toolbar.backgroundColorResource = R.color.toolbar_blue
            } else if (scrollView.scrollY < 1) {
                toolbarBackgroundTransparent = true
                toolbar.backgroundColorResource = android.R.color.transparent
            }
        }
        // Placeholder text, replaced once the profile observer below receives a username.
        tvName.text = getString(R.string.hello)

        cvFollowing.setOnClickListener {
            // Opens onboarding in team-selection mode to change followed teams.
            OnboardingActivity.start(this, OnboardingType.SELECT_TEAM)
        }
        cvNotifications.setOnClickListener {
            NotificationsSettingsActivity.start(this)
        }
        cvLanguage.setOnClickListener {
            LanguageActivity.start(this)
        }
        cvTermsOfUse.setOnClickListener {
            WebPlayerActivity.start(this, "https://terms.example/terms.html")
        }
        cvLogout.setOnClickListener {
            // Wrapping the activity in a ContextThemeWrapper with R.style.AboutDialog gives the
            // dialog that style.
            val builder = AlertDialog.Builder(
                ContextThemeWrapper(
                    this,
                    R.style.AboutDialog
                )
            )
            builder.setTitle(getString(R.string.profile))
            builder.setMessage(getString(R.string.logout_confirmation))
            // Only this button logs out. The negative button below has an empty handler, so it
            // just closes the dialog.
            builder.setPositiveButton(getString(R.string.logout)) { dialog, which ->
                logout()
            }
            builder.setNegativeButton(getString(R.string.cancel)) { dialog, which ->
            }
            builder.create().show()
        }

        // The view model is scoped to this activity and comes from the base class's
        // viewModelFactory.
        viewModel = ViewModelProvider(this, viewModelFactory)[SettingViewModel::class.java]
        // This observer follows the activity's lifecycle. Each profile emission rewrites the
        // greeting with that profile's username.
        viewModel.profile.observe(this, Observer<UserProfile> {
            tvName.text = getString(R.string.hello_str, it.username)
        })
        app.component.inject(this)
    }

    fun logout() {
        // Sets FIRST_LAUNCH back to true and removes the stored email, token and id. The edits are
        // committed before the intro screen is launched.
        prefs.edit()
            .putBoolean("FIRST_LAUNCH", true)
            .remove("USER_EMAIL")
            .remove("USER_TOKEN")
            .remove("USER_ID")
            .commit()

        val intent = Intent(this, IntroActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of its task, so Back cannot
        // return to settings after logout.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
