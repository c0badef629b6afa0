package si.telmetra.fan360.ui.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import si.telmetra.fan360.ui.onboarding.IntroActivity

class Util {

    companion object {

        val deviceName: String
            get() {
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                // Avoids repeating the maker when the model already begins with it, e.g. maker "X"
                // and model "X 10" give "X 10", not "X X 10".
                return if (model.startsWith(manufacturer)) {
                    model
                } else {
                    "$manufacturer $model"
                }
            }

        /**
         * Checks whether the given string has a valid email format.
         *
         * @param email the address to check, may be null
         * @return true for valid, false for invalid
         */
        fun isValidEmail(email: String?): Boolean {
            return email != null && email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        fun hideKeyboard(activity: Activity) {
            // With no focused view there is no window token to hide the keyboard from.
            if (activity.currentFocus == null) {
                return
            }
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            //Find the currently focused view, so we can grab the correct window token from it.
            val view = activity.currentFocus
            imm.hideSoftInputFromWindow(view!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        /**
         * Clears the stored session and sends the user to onboarding in a fresh task.
         */
        @SuppressLint("ApplySharedPref")
        fun forceLogout(prefs: SharedPreferences, context: Context) {

            // Prevent successive calls
            if (prefs.getBoolean("FIRST_LAUNCH", true)) {
                return
            }

            // commit is synchronous so the cleared session is stored before the new activity reads
            // it.
            prefs.edit()
                .putBoolean("FIRST_LAUNCH", true)
                .remove("USER_EMAIL")
                .remove("USER_TOKEN")
                .remove("USER_ID")
                .commit()

            val intent = Intent(context, IntroActivity::class.java)
            // NEW_TASK lets a non-activity context start the activity; CLEAR_TASK removes the
            // previous screens so back cannot return to them.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

        }
    }
}
