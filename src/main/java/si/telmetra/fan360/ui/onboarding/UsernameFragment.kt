/*
 * Final onboarding step that takes a username and completes registration, with a Facebook token if
 * one was passed in the arguments and otherwise with the passed email and password. processData
 * checks the input and calls the matching registration endpoint. A successful AuthResponse goes to
 * saveUser, which reads the user id from the token, stores the session in prefs, logs analytics
 * events and then starts saveTeams. saveTeams hands off to savePlayers only on success, and
 * savePlayers hands off to goToNextScreen only on success. Each request is added to mDisposable
 * and observed on the main thread, and a failure at any stage ends the loading state through
 * showContent, usually with a toast.
 */
package si.telmetra.fan360.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.analytics.FirebaseAnalytics
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.nio.charset.Charset
import java.util.Locale
import java.util.TimeZone
import si.telmetra.fan360.R
import si.telmetra.fan360.network.AuthResponse
import si.telmetra.fan360.network.DefaultResponse
import si.telmetra.fan360.network.JWTPayload
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.onboarding.models.SavePlayersBody
import si.telmetra.fan360.ui.onboarding.models.SaveTeamsBody

/**
 * Uses layout, apiService, moshi, prefs, app, viewModelFactory, mDisposable, showLoading and
 * showContent, none of which are declared in this class.
 */
class UsernameFragment : BaseFragment() {

    /**
     * Assigned in onCreate only when a context is available, which is why saveUser checks
     * isInitialized before using it.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The view lookups are lazy, so they only work once layout is inflated; initUI is where they
     * are first read.
     */
    private val etUsername by lazy { layout.findViewById<View>(R.id.etUsername) as TextView }
    private val btnSignup by lazy { layout.findViewById<View>(R.id.btnSignup) as TextView }

    /**
     * These three are read from the fragment arguments in onCreate; a non-null facebookToken is
     * what routes processData to Facebook registration.
     */
    private var email: String? = null
    private var password: String? = null
    private var facebookToken: String? = null

    private lateinit var viewModel : RegistrationViewModel

    /**
     * Both lists are sent as they stand when the save chain reaches them; they are empty unless
     * set from outside.
     */
    var selectedTeams: List<String> = listOf()
    var selectedPlayers: List<String> = listOf()


    override fun getLayoutId(): Int = R.layout.fragment_username

    override fun initUI() {
        requireView().findViewById<TextView>(R.id.tvStep).text = getString(R.string.step_of, 4, 4)

        // Pressing Done on the keyboard submits the same way as the button; returning false leaves
        // the default handling of the action in place.
        etUsername.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) processData()
            false
        }

        btnSignup.setOnClickListener {
            processData()
        }

        // With resize mode the layout shrinks above the soft keyboard instead of being covered by
        // it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        email = arguments?.getString("email")
        password = arguments?.getString("password")
        facebookToken = arguments?.getString("facebookToken")

        // Get ViewModel from the ViewModelProvider
        viewModel = ViewModelProvider(this, viewModelFactory).get(RegistrationViewModel::class.java)

        // Enable Firebase Analytics logging
        context?.let { firebaseAnalytics = FirebaseAnalytics.getInstance(it) }

        app.component.inject(this)
    }

    private fun processData() {

        val username = etUsername.text.toString()

        // Only an empty string is rejected, so a username made of spaces still goes through.
        if (username.isEmpty()) {
            activity?.let { Toast.makeText(it, getString(R.string.error_nickname_required), Toast.LENGTH_SHORT).show() }
            return
        }

        activity?.let { Util.hideKeyboard(it) }

        if (facebookToken != null) {
            showLoading(true)
            // Language and country are joined with an underscore, e.g. "en" and "US" give "en_US";
            // a locale without a country gives "en_".
            val deviceLanguage = "${Locale.getDefault().language}_${Locale.getDefault().country}"
            val deviceTimezoneId = TimeZone.getDefault().id
            // map wraps a response in a Result, and onErrorResumeNext turns a failed call into an
            // error Result parsed with moshi, so the first subscribe lambda handles both outcomes
            // and the second only sees errors thrown later in the chain.
            mDisposable.add(
                apiService.facebookRegistration(username, facebookToken ?: "", deviceLanguage, deviceTimezoneId)
                    .map { Result.fromData(it) }
                    .onErrorResumeNext { Single.just(Result.fromError(it, moshi)) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        when {
                            // email is normally absent on this path, so "" is stored unless an
                            // email argument was passed; "facebook" becomes the registerType in
                            // the analytics events.
                            it.isSuccess && (it.data != null)-> saveUser(it.data!!, email ?: "", "facebook")
                            it.isError && (it.error?.message != null) -> {activity?.let { context -> Toast.makeText(context, it.error!!.message, Toast.LENGTH_LONG).show()
                                etUsername.requestFocus()
                                showContent() }}
                            else -> {activity?.let {
                                Toast.makeText(it, it.getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                                showContent() }
                            }
                        }
                    }, {
                        it.printStackTrace()
                        activity?.let {
                            Toast.makeText(it, it.getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                            showContent()
                        }
                    })
            )
        } else {

            showLoading(true)

            val deviceLanguage = "${Locale.getDefault().language}_${Locale.getDefault().country}"
            val deviceTimezoneId = TimeZone.getDefault().id
            // Null email or password is sent as "".
            mDisposable.add(apiService.userRegistration(username, this.email ?: "", this.password ?: "", deviceLanguage, deviceTimezoneId)
                .map { Result.fromData(it) }
                .onErrorResumeNext { throwable: Throwable -> Single.just(Result.fromError(throwable, moshi)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: Result<AuthResponse> ->
                    when {
                        result.isSuccess && (result.data != null)-> {
                            saveUser(result.data!!, this.email ?: "", "email")
                        }
                        // The server's message is shown and focus returns to the username field so
                        // it can be edited and resent.
                        result.isError && (result.error?.message != null) -> {activity?.let { Toast.makeText(it, result.error!!.message, Toast.LENGTH_LONG).show() }
                            etUsername.requestFocus()
                            showContent()}
                        else -> showContent()
                    }
                }, {throwable : Throwable ->
                    throwable.printStackTrace()
                    activity?.let {
                        Toast.makeText(it, it.getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                        showContent()
                    }
                }))
        }

    }

    /**
     * Loading stays on after this succeeds, because the saveTeams and savePlayers requests it
     * starts are responsible for ending it.
     */
    private fun saveUser(user : AuthResponse, email : String, registerType : String) {
        // The token is taken as three dot-separated JWT segments; only the middle one (payload) is
        // decoded, and nothing is verified here. Any other segment count skips storing the session,
        // ends the loading state and shows an error toast.
        val parts = user.token.split(".")
        if (parts.size == 3) {
            val adapter = moshi.adapter<JWTPayload> (JWTPayload::class.java)
            try {
                // A JWT segment is base64url; a payload that fails to decode lands in the catch below.
                val data = String(Base64.decode(parts[1], Base64.URL_SAFE), Charset.forName("UTF-8"))
                val payload = adapter.fromJson(data)

                // "-1" is stored when the payload cannot be mapped or carries no userId.
                val userId : String = payload?.userId ?: "-1"

                // commit() writes synchronously, so the token and id are saved before saveTeams is
                // started.
                prefs.edit()
                    .putString("USER_EMAIL", email)
                    .putString("USER_ID", userId)
                    .putString("USER_TOKEN", user.token)
                    .commit()

                // Skipped when onCreate had no context and the field was never assigned.
                if (this::firebaseAnalytics.isInitialized) {
                    firebaseAnalytics.setUserId(userId)
                    val params = Bundle()
                    params.putString("registertype", registerType)
                    firebaseAnalytics.logEvent("sign_up", params)
                }

                // A failure here is caught on its own, so it cannot stop saveTeams from running.
                try {
                    BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
                        .setTransactionID("tx_$userId")
                        .setDescription("User registration")
                        .addCustomDataProperty("UserID", userId)
                        .addCustomDataProperty("RegisterType", registerType)
                        .logEvent(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                saveTeams()

            } catch (e: Exception) {
                e.printStackTrace()
                showContent()
                activity?.let { Toast.makeText(it, "Error", Toast.LENGTH_SHORT).show() }
            }
        } else {
            showContent()
            activity?.let { Toast.makeText(it, "Error", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Runs only after a session has been stored; a success with data starts savePlayers, anything
     * else ends loading.
     */
    private fun saveTeams() {
        mDisposable.add(apiService.saveTeams(SaveTeamsBody(selectedTeams))
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable -> Single.just(Result.fromError(throwable, moshi)) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: Result<DefaultResponse> ->
                when {
                    result.isSuccess && (result.data != null)-> {
                        savePlayers()
                    }
                    // Error toasts and showContent depend on the activity still being attached;
                    // when it is detached, neither happens.
                    result.isError && (result.error?.message != null) -> {activity?.let { Toast.makeText(it, result.error!!.message, Toast.LENGTH_LONG).show()
                        showContent()
                    }}
                    else -> showContent()
                }
            }, {throwable : Throwable ->
                throwable.printStackTrace()
                activity?.let {
                    Toast.makeText(it, it.getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                    showContent()
                }
            }))
    }

    /**
     * Last request in the chain; its success is the only path that leaves the screen.
     */
    private fun savePlayers() {
        mDisposable.add(apiService.savePlayers(SavePlayersBody(selectedPlayers))
            .map { Result.fromData(it) }
            .onErrorResumeNext { throwable: Throwable -> Single.just(Result.fromError(throwable, moshi)) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result: Result<DefaultResponse> ->
                when {
                    // Any result other than success or a message-bearing error just ends the
                    // loading state.
                    result.isSuccess && (result.data != null)-> {
                        goToNextScreen()
                    }
                    result.isError && (result.error?.message != null) -> {activity?.let { Toast.makeText(it, result.error!!.message, Toast.LENGTH_LONG).show()
                        showContent()
                    }}
                    else -> showContent()
                }
            }, {throwable : Throwable ->
                throwable.printStackTrace()
                activity?.let {
                    Toast.makeText(it, it.getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                    showContent()
                }
            }))
    }

    /**
     * FIRST_LAUNCH counts as true when it has never been written. Example: on the first
     * registration it is flipped to false, MainActivity starts in a cleared task and the host
     * activity finishes; if the flag is already false, the host activity only finishes.
     */
    private fun goToNextScreen() {
        activity?.let {
            if (prefs.getBoolean("FIRST_LAUNCH", true)) {
                prefs.edit().putBoolean("FIRST_LAUNCH", false)
                    .commit()

                val mainIntent = Intent(it, MainActivity::class.java).apply {
                    // NEW_TASK with CLEAR_TASK removes the onboarding activities from the back
                    // stack.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                startActivity(mainIntent)
            }
            it.finish()
        }
    }


    companion object {
        /**
         * Not used within this class.
         */
        val TAG = "UsernameFragment"
    }
}
