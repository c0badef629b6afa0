/*
 * Runs one onboarding screen that switches between signing up and logging in by email/password or
 * Facebook, with isRegistration deciding which path each button and callback takes. Submitting
 * validates the fields in processData. In registration mode it only checks the email with the
 * server and then hands the email, the password and any Facebook token to UsernameFragment. In
 * login mode it calls the backend, and saveLoginUser reads userId from the returned token, stores
 * it in prefs and restarts MainActivity. Each request maps failures into a Result, switches to the
 * main thread and is added to mDisposable. Facebook results reach the callback registered in
 * initUI only because onActivityResult forwards them to facebookCallbackManager.
 */
package si.telmetra.fan360.ui.onboarding

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.nio.charset.Charset

import kotlinx.android.synthetic.main.fragment_registration.tvStep

import si.telmetra.fan360.R
import si.telmetra.fan360.network.AuthResponse
import si.telmetra.fan360.network.DefaultResponse
import si.telmetra.fan360.network.ErrorType
import si.telmetra.fan360.network.JWTPayload
import si.telmetra.fan360.network.Result
import si.telmetra.fan360.ui.MainActivity
import si.telmetra.fan360.ui.common.BaseFragment
import si.telmetra.fan360.ui.common.Util
import si.telmetra.fan360.ui.onboarding.models.OnboardingType

class RegistrationFragment : BaseFragment() {

    /**
     * Set only in onCreate when a context is present, which is why saveLoginUser checks
     * isInitialized before logging analytics.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Stays null until initUI creates it, so onActivityResult reaches it through a safe call.
     */
    private var facebookCallbackManager: CallbackManager? = null
    /**
     * Filled by the Facebook success callback, falling back to an empty string when the result or
     * token is missing. loginFacebook reads it, and goToNextScreen always passes it to
     * UsernameFragment, even for email sign-ups.
     */
    private var facebookToken: String? = null
    /**
     * Each view is looked up in layout on its first access and then cached by lazy, so later reads
     * return that first lookup.
     */
    private val tvTitle: TextView by lazy { layout.findViewById(R.id.tvTitle) as TextView }
    private val tvSubtitle: TextView by lazy { layout.findViewById(R.id.tvSubtitle) as TextView }
    private val tvForgotPassword: TextView by lazy { layout.findViewById(R.id.tvForgotPassword) as TextView }
    private val etEmail: EditText by lazy { layout.findViewById(R.id.etEmail) as EditText }
    private val etPassword: EditText by lazy { layout.findViewById(R.id.etPassword) as EditText }
    private val btnSignup: Button by lazy { layout.findViewById(R.id.btnSignup) as Button }
    private val btnFacebook: LinearLayout by lazy { layout.findViewById(R.id.btnFacebook) as LinearLayout }
    private val facebookText: TextView by lazy { layout.findViewById(R.id.facebookText) as TextView }
    private val btnLogin: Button by lazy { layout.findViewById(R.id.btnLogin) as Button }
    private val alreadyText: TextView by lazy { layout.findViewById(R.id.alreadyText) as TextView }
    private val scrollView: ScrollView by lazy { layout.findViewById(R.id.scrollView) as ScrollView }

    /**
     * Decides whether submit and Facebook success take the registration path or the login path.
     * Only setLogin and setRegistration change it, and they keep the labels in step with it.
     */
    private var isRegistration = true

    private lateinit var viewModel: RegistrationViewModel

    /**
     * Handed on to UsernameFragment. In login mode, btnLogin checks that both lists are non-empty
     * before it allows a switch back to registration.
     */
    var selectedTeams = listOf<String>()
    var selectedPlayers = listOf<String>()


    override fun getLayoutId(): Int = R.layout.fragment_registration
    /**
     * LOGIN makes initUI open the screen in login mode. Any other value leaves the default
     * registration mode.
     */
    var type = OnboardingType.REGISTRATION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)[RegistrationViewModel::class.java]

        context?.let {
            firebaseAnalytics = FirebaseAnalytics.getInstance(it)
        }
        app.component.inject(this)
    }

    override fun initUI() {

        // The step counter only applies to registration, and setLogin hides it.
        tvStep.text = getString(R.string.step_of, 3, 4)
        // The keyboard's Done action submits the form like the button does. Returning false leaves
        // the event unconsumed, so the default editor handling still runs.
        etPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processData()
            }
            false
        }

        btnSignup.setOnClickListener {
            processData()
        }

        // Acts as the mode toggle. From login mode it returns to registration only if teams and
        // players are already chosen. Otherwise SelectTeamFragment is added on top, for example
        // when selectedTeams is empty.
        btnLogin.setOnClickListener {
            if (isRegistration) {
                setLogin()
            } else {
                if (selectedTeams.isNotEmpty() && selectedPlayers.isNotEmpty()) {
                    setRegistration()
                } else {
                    val fragment = SelectTeamFragment()
                    requireActivity().supportFragmentManager.beginTransaction()
                        .add(R.id.container, fragment, SelectTeamFragment.TAG)
                        .addToBackStack(null).commitAllowingStateLoss()
                }
            }
        }

        btnFacebook.setOnClickListener {
            startFacebookLogin()
        }

        tvForgotPassword.setOnClickListener {
            showForgotPasswordDialog()
        }

        // The manager must exist before registerCallback. LoginManager results reach this callback
        // only through the forwarding in onActivityResult.
        facebookCallbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            facebookCallbackManager!!,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult?) {
                    // Facebook Authorization successful
                    facebookToken = loginResult?.accessToken?.token ?: ""
                    // In registration mode the token is only carried forward to UsernameFragment,
                    // with null email and password. In login mode it is sent to the backend.
                    if (isRegistration) {
                        goToNextScreen(null, null)
                    } else {
                        loginFacebook()
                    }
                }

                // A cancelled Facebook dialog leaves the screen as it is.
                override fun onCancel() { /* no op */
                }

                override fun onError(exception: FacebookException) {
                    // On an authorization error, any current Facebook session is logged out and
                    // the login dialog is started again. Other FacebookException types change
                    // nothing.
                    if (exception is FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                        startFacebookLogin()
                    }
                }
            })
        if (type == OnboardingType.LOGIN) {
            setLogin()
        }

        // Resizing the window for the keyboard keeps the scroll view able to reach the fields and
        // buttons.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }


    /**
     * Asks for public_profile and email. The outcome arrives in the callback registered in initUI.
     */
    private fun startFacebookLogin() {
        LoginManager.getInstance()
            .logInWithReadPermissions(activity!!, listOf("public_profile", "email"))
    }

    /**
     * With no token nothing happens, and no loading state is shown.
     */
    private fun loginFacebook() {
        facebookToken?.let {
            showLoading(true)
            // onErrorResumeNext turns a thrown error into a Result built with moshi, so the
            // subscriber handles network failures as ordinary error results.
            mDisposable.add(apiService.facebookLogin(it)
                .map { data -> Result.fromData(data) }
                .onErrorResumeNext { t: Throwable ->
                    Single.just(
                        Result.fromError(
                            t,
                            moshi
                        )
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result?.isSuccess == true && result.data != null) {
                        // No showContent here: saveLoginUser either leaves for MainActivity or
                        // restores the content itself on failure.
                        saveLoginUser(result.data!!, null)
                    } else {
                        if (result?.isError == true && result.error != null && result.error?.message != null) {
                        showContent()
                            // A BAD_REQUEST with errorCode "004" switches to registration mode and
                            // continues to UsernameFragment with the Facebook token and null email
                            // and password. Any other error with a message is shown as a toast.
                            if (result.error?.errorType == ErrorType.BAD_REQUEST
                                    && result.error?.errorCode == "004") {
                                setRegistration()
                                goToNextScreen(null, null)
                            } else {
                                activity?.let { Toast.makeText(it, result.error!!.message, Toast.LENGTH_LONG).show() }
                            }
                        } else {
                            // Reached when the result is neither a success with data nor an error
                            // with a message.
                            showContent()
                            activity?.let {
                                Toast.makeText(it,
                                        it.getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                            }

                        }
                    }

                }
                )
            )

        }

    }

    /**
     * The email is checked first, then whether the password is empty. An invalid email shows only
     * the email toast, whatever the password holds. A valid email with an empty password shows the
     * password toast, and no request is sent.
     */
    private fun processData() {
        val email = etEmail.text.toString()
        val password = etPassword.text.toString()
        if (Util.isValidEmail(email)) {
            if (password.isEmpty()) {
                activity?.let {
                    Toast.makeText(
                        it,
                        getString(R.string.error_password_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                if (isRegistration) {
                    handleRegistration(email, password)
                } else {
                    handleLogin(email, password)
                }
            }
        } else {
            activity?.let { Toast.makeText(it,  getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show() }
        }
    }


    /**
     * No account is created here. A success with data only moves on to UsernameFragment, passing
     * the email and password along.
     */
    private fun handleRegistration(email: String, password: String) {
        showLoading(true)
        mDisposable.add(apiService.checkEmailAvailable(email)
            .map { data -> Result.fromData(data) }
            .onErrorResumeNext { t: Throwable ->
                Single.just(
                    Result.fromError(
                        t,
                        moshi
                    )
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                showContent()
                // showContent runs first for every result, because each outcome keeps this screen
                // visible or adds a fragment over it.
                if (result?.isSuccess == true && result.data != null) {
                    goToNextScreen(email, password)
                } else {
                    // A server message is shown and focus goes back to the email field so it can
                    // be corrected.
                    if (result?.isError == true && result.error != null && result.error?.message != null) {

                        activity?.let { Toast.makeText(it, result.error!!.message, Toast.LENGTH_LONG).show() }
                        etEmail.requestFocus()
                    } else {
                        activity?.let {
                            Toast.makeText(it, getString(R.string.error_server_general),
                                    Toast.LENGTH_LONG).show()
                        }
                    }
                }
            },
                { t: Throwable? ->
                    t?.printStackTrace()
                    activity?.let {
                        Toast.makeText(it, getString(R.string.error_server_general),
                                Toast.LENGTH_LONG).show()
                        showContent()
                    }
                }
            )
        )
    }


    /**
     * A successful login passes the email to saveLoginUser, which tags the analytics login type as
     * email.
     */
    private fun handleLogin(email: String, password: String) {
        showLoading(true)
        mDisposable.add(apiService.userLogin(email, password)
            .map { data -> Result.fromData(data) }
            .onErrorResumeNext { t: Throwable ->
                Single.just(
                    Result.fromError(
                        t,
                        moshi
                    )
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result?.isSuccess == true && result.data != null) {
                    saveLoginUser(result.data!!, email)
                } else {
                    if (result?.isError == true && result.error != null && result.error?.message != null) {
                        showContent()
                        activity?.let { Toast.makeText(it, result.error!!.message, Toast.LENGTH_LONG).show() }
                        etEmail.requestFocus()
                    } else {
                        showContent()
                        activity?.let { Toast.makeText(it, getString(R.string.error_server_general), Toast.LENGTH_LONG).show() }
                    }
                }
            },
                { t: Throwable? ->
                    activity?.let {
                        Toast.makeText(it,
                                getString(R.string.error_server_general), Toast.LENGTH_LONG).show()
                        showContent()
                    }
                    t?.printStackTrace()
                }
            )
        )

    }

    /**
     * email is null for Facebook logins. That null is written as USER_EMAIL and also selects the
     * facebook login type.
     */
    private fun saveLoginUser(user: AuthResponse, email: String?) {
        val parts = user.token.split(".")
        // A token is split on dots and must have exactly three parts. Only the middle part is
        // base64url-decoded and parsed as a JWTPayload, and the signature is never checked here.
        // Any other shape shows a generic error and saves nothing.
        if(parts.size == 3) {
            val data = parts[1]
            val adapter = moshi.adapter(JWTPayload::class.java)
            try {
                val decodedString = String(Base64.decode(data, Base64.URL_SAFE), Charset.forName("UTF-8"))
                // If the payload has no userId, "-1" is stored. A decode or parse failure jumps to
                // the catch block, so nothing is written to prefs.
                val userId = adapter.fromJson(decodedString)?.userId ?: "-1"
                // commit writes synchronously, so the token and userId are stored before
                // MainActivity starts. FIRST_LAUNCH is set to false in the same edit.
                prefs.edit()
                    .putString("USER_EMAIL", email)
                    .putString("USER_ID", userId)
                    .putString("USER_TOKEN", user.token).putBoolean("FIRST_LAUNCH", false).commit()

                activity?.let { Util.hideKeyboard(it) }

                if (this::firebaseAnalytics.isInitialized) {
                    firebaseAnalytics.setUserId(userId)
                    val bundle = Bundle()
                    // For example, loginFacebook passes null, so logintype becomes facebook.
                    bundle.putString("logintype", if (email == null) "facebook" else "email")
                    firebaseAnalytics.logEvent("login", bundle)
                }

                val intent = Intent(activity, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes the onboarding activities, so Back
                // from MainActivity does not return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                activity?.finish()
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
     * The bundle keys email, password and facebookToken are read by UsernameFragment. Null values
     * are stored as null entries.
     */
    private fun goToNextScreen(email: String?, password: String?) {
        val fragment = UsernameFragment()
        val bundle = Bundle()
        bundle.putString("email", email)
        bundle.putString("password", password)
        bundle.putString("facebookToken", facebookToken)
        fragment.arguments = bundle
        fragment.selectedTeams = selectedTeams
        fragment.selectedPlayers = selectedPlayers
        activity?.let {
            // add rather than replace keeps this fragment underneath, and with the back-stack
            // entry Back returns to it.
            it.supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment, UsernameFragment.TAG)
                .addToBackStack(null).commitAllowingStateLoss()
        }
    }

    /**
     * Switches to login mode. btnLogin is relabelled as sign-up because it now acts as the toggle
     * back, and the scroll view jumps to the top.
     */
    private fun setLogin() {
        isRegistration = false
        tvTitle.setText(R.string.login)
        tvSubtitle.setText(R.string.login_subtitle)
        tvForgotPassword.visibility = View.VISIBLE
        btnSignup.setText(R.string.login)
        facebookText.setText(R.string.login_with_facebook)
        alreadyText.setText(R.string.no_account_yet)
        btnLogin.setText(R.string.signup)
        scrollView.fullScroll(View.FOCUS_UP)
        tvStep.visibility = View.GONE
    }

    /**
     * Mirrors setLogin: it restores the sign-up labels and step counter and hides the
     * forgot-password link.
     */
    private fun setRegistration() {
        isRegistration = true
        tvTitle.setText(R.string.signup)
        tvSubtitle.text = getString(R.string.registration_subtitle)
        tvForgotPassword.visibility = View.GONE
        btnSignup.setText(R.string.signup)
        facebookText.setText(R.string.signup_with_facebook)
        alreadyText.setText(R.string.already_have_account)
        btnLogin.setText(R.string.login)
        scrollView.fullScroll(View.FOCUS_UP)
        tvStep.visibility = View.VISIBLE
    }

    /**
     * The forward to facebookCallbackManager must happen, or the Facebook callback registered in
     * initUI never fires.
     */
    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        facebookCallbackManager?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }


    /**
     * The dialog view is inflated with no parent, since AlertDialog supplies its own container,
     * which is why the lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    private fun showForgotPasswordDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it, R.style.FanDialogTheme)
            val view = (it.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.dialog_email, null)
            builder.setView(view)
            view.findViewById<TextView>(R.id.message_text).apply {
                setText(R.string.forgot_password_message)
                visibility = View.VISIBLE
            }
            val editText = view.findViewById<EditText>(R.id.et_dialog).apply {
                setHint(R.string.email_address)
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            }

            builder.setTitle(R.string.forgot_password)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, null)

            // The positive button is created with a null listener and replaced in the show
            // listener. The button only exists after show, and replacing its handler keeps the
            // dialog open when the email is invalid.
            val dialog = builder.create()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            dialog.setOnShowListener { d ->
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                positiveButton.setOnClickListener {
                    val email = editText.text.toString()
                    // A valid address sends the reset request and closes the dialog. An invalid
                    // one shows a toast and leaves the dialog open for another try.
                    if (email.isNotEmpty() && Util.isValidEmail(email)) {
                        forgotPassword(email)
                        d.dismiss()

                    } else {
                        Toast.makeText(activity, getString(R.string.error_invalid_email), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            dialog.show()
        }
    }

    /**
     * A success counts only when data is non-null. An error result shows the server message, and
     * anything else shows the generic server error.
     */
    fun forgotPassword(email: String) {
        showLoading(true)
        mDisposable.add(
            apiService.forgotPassword(email)
                        .map { data -> Result.fromData(data) }
                        .onErrorResumeNext { t: Throwable ->
                            Single.just(Result.fromError(t, moshi))
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { result ->
                                if (result?.isSuccess == true && result.data != null) {
                                    showContent()
                                    activity?.let { Toast.makeText(it, R.string.forgot_password_result, Toast.LENGTH_LONG).show() }
                                } else if (result?.isError == true && result.error?.message != null) {
                                    showContent()
                                    activity?.let { Toast.makeText(it, result.error?.message, Toast.LENGTH_LONG).show() }
                                } else {
                                    showContent()
                                    activity?.let { Toast.makeText(it, R.string.error_server_general, Toast.LENGTH_LONG).show() }
                                }
                            }
                        )
        )
    }

    companion object {
        /**
         * The fragment tag used to identify this screen in fragment transactions.
         */
        val TAG = "RegistrationFragment"
    }
}
