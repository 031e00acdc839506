/*
 * Runs the sign-in and sign-up screen: email and password login, Facebook and Google social login,
 * email registration through a Firebase callable function, resending the verification code and
 * merging an older account into a new one. The login, sign-up, verification and congratulation
 * panels all live in one layout and are switched by visibility. Each login path posts to the
 * `signIn` URL from `CommonClass.appKeysClass` through the shared Volley queue in `ApiCaller`, and
 * the reply's code is shown through `Response_msgs`. On a 200 reply with one record, the user is
 * either stored through `SharedPrefManager` and sent to `NavDrawerNDMain`, or passed to
 * `callShiftUserApi`. On several records the list goes to `ShowMultiAccountsActivity`. The single
 * `ProgressDialog` field is shown before every request and dismissed in its callbacks, and
 * `CommonClass.appKeysClass` must be set before any request because every path dereferences it
 * with `!!`.
 */
package com.calridor.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson
import com.calridor.KotlinExtensions.showPassDeSelect
import com.calridor.KotlinExtensions.showPassSelect
import com.calridor.Model.User
import com.calridor.Preferences.SharedPrefManager
import com.calridor.R
import com.calridor.Utills.ApiCaller
import com.calridor.Utills.CommonClass
import com.calridor.Utills.ForceUpdateChecker
import com.calridor.Utills.Response_msgs
import com.calridor.customViews.UpdateDialog

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements `ForceUpdateChecker.OnUpdateNeededListener` so that the checker started in onCreate
 * can call back into `onUpdateNeeded` on this activity.
 */
class SignUpandLogin : AppCompatActivity(), ForceUpdateChecker.OnUpdateNeededListener {
    /**
     * Private preferences file opened in onCreate; `editor` writes the boolean flags "facebook",
     * "google" and "email" into it, and each write is followed by `commit()`, so the flag is on
     * disk before the next step runs.
     */
    private lateinit var pref: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    private lateinit var emailSignup: ImageView
    private lateinit var fbSignup: LoginButton
    /**
     * One progress dialog shared by every request in this activity; each request sets its message,
     * shows it, and dismisses it in both the success and error callbacks.
     */
    lateinit var dialog: ProgressDialog
    private lateinit var editTextEmail: EditText
    private lateinit var editTextPassword: EditText
    private lateinit var editTextUsername: EditText
    private lateinit var loginEditTextEmail: EditText
    private lateinit var loginEditTextPassword: EditText
    private lateinit var registerUser: Button
    /**
     * Read from the launching intent's `CommonClass.constJumpToInApp` extra, and false when the
     * extra is absent.
     */
    private var jumpToInApp = false
    private lateinit var loginUser: Button
    private var textForLogin: TextView? = null
    private lateinit var textForRegistration: TextView
    /**
     * Set to 2 once the Facebook Graph profile reply arrives; it starts at 0.
     */
    var social = 0
    private lateinit var fbiv: ImageView
    private lateinit var fbiv2: ImageView
    private lateinit var signupL: LinearLayout
    private lateinit var signupEmailBack: ImageView
    private lateinit var loginL: RelativeLayout
    private lateinit var loginScrool: ScrollView
    private lateinit var googlesignin: ImageView
    private lateinit var googlesignin1: ImageView
    private lateinit var mainSignBack: ImageView
    private var next: Button? = null

    /**
     * Created lazily by `appForceUpdatr` and then reused, so repeated calls show the same dialog
     * instance.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Built in onCreate from the options that request an ID token and the email; `signIn`
     * dereferences it with `!!`, so it must be set before any Google button is pressed.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Receives every activity result forwarded from `onActivityResult`; it is non-null from
     * onCreate onwards, which that `!!` relies on.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Wires every view and listener of the screen; nothing is sent to the network until a button
     * is pressed, apart from what `ForceUpdateChecker` does.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Facebook SDK is initialised before `setContentView`, because the layout contains the
        // Facebook `LoginButton` found below as `fbSignup`.
        FacebookSdk.sdkInitialize(applicationContext)
        setContentView(R.layout.activity_sign_upand_login)
        jumpToInApp = intent.getBooleanExtra(CommonClass.constJumpToInApp, false)
        pref = getSharedPreferences("plagiarism", Context.MODE_PRIVATE)
        editor = pref.edit()

        dialog = ProgressDialog(this)
        signupL = findViewById(R.id.SignUp)
        loginL = findViewById(R.id.login)
        loginScrool = findViewById(R.id.login_scrool)
        editTextEmail = findViewById(R.id.editTextEmail)
        editTextPassword = findViewById(R.id.editTextPassword)
        editTextUsername = findViewById(R.id.editTextUsername)
        loginEditTextEmail = findViewById(R.id.login_email)
        loginEditTextPassword = findViewById(R.id.user_password)
        registerUser = findViewById(R.id.buttonRegister)
        loginUser = findViewById(R.id.buttonLogin)
        textForLogin = findViewById(R.id.textViewLogin)
        textForRegistration = findViewById(R.id.textViewRegister)
        fbSignup = findViewById(R.id.f_signup)
        emailSignup = findViewById(R.id.e_signup)
        googlesignin = findViewById(R.id.googlesignin)
        googlesignin1 = findViewById(R.id.googlesignin1)
        loginEditTextEmail.setHintTextColor(Color.GRAY)
        editTextEmail.hint = "someone123@gmail.com"
        editTextEmail.setHintTextColor(Color.GRAY)
        editTextUsername.hint = "John Doe"
        editTextUsername.setHintTextColor(Color.GRAY)
        editTextPassword.hint = "abc123"
        editTextPassword.setHintTextColor(Color.GRAY)
        loginEditTextPassword.hint = "abc123"
        loginEditTextPassword.setHintTextColor(Color.GRAY)
        signupEmailBack = findViewById(R.id.signupEmailBack)
        fbiv = findViewById(R.id.fbiv)
        fbiv2 = findViewById(R.id.fbiv2)
        mainSignBack = findViewById(R.id.mainSignBack)
        next = findViewById(R.id.next)
        // Leaves the sign-up panel for the login panel and clears all five text fields, so values
        // typed in one panel never show up in the other.
        signupEmailBack.setOnClickListener {
            signupL.visibility = View.GONE
            loginL.visibility = View.VISIBLE
            loginScrool.visibility = View.VISIBLE
            textFieldsClear()

        }

        // Shows the login panel again without hiding any other panel and without clearing the
        // fields.
        mainSignBack.setOnClickListener {

            loginL.visibility = View.VISIBLE
            loginScrool.visibility = View.VISIBLE
        }
        // The checker calls `onUpdateNeeded` when it decides an update is required;
        // `appForceUpdatr` is a separate path that reads `CommonClass.showUpdate` and may show the
        // `UpdateDialog`.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check()
        appForceUpdatr()
        // This first `CallbackManager` is replaced at the later `create()` call; the later
        // instance is the one passed to `fbSignup.registerCallback`.
        callbackManager = CallbackManager.Factory.create()
        // Both Facebook image buttons run the same login through `CommonClass.checkUrls`, asking
        // for the email and public_profile read permissions, so the Graph request in `onSuccess`
        // can read the email.
        fbiv.setOnClickListener {
            CommonClass.checkUrls(this) {
                LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    arrayListOf("email", "public_profile")
                )
            }
        }
        fbiv2.setOnClickListener {
            CommonClass.checkUrls(this) {
                LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    arrayListOf("email", "public_profile")
                )
            }
        }
        // This instance stays in the field for the rest of the activity's life, and it is the one
        // `onActivityResult` forwards results to.
        callbackManager = CallbackManager.Factory.create()
        // The hidden `LoginButton` only asks for the email permission; the image buttons above
        // also ask for public_profile.
        fbSignup.setReadPermissions(listOf("email"))
        fbSignup.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // Flow after Facebook login: the "facebook" flag is set, a Graph "me" request reads
            // the profile with the granted token, and its callback decides between
            // `userSocialLoginNew` and logging out.
            override fun onSuccess(loginResult: LoginResult) {
                editor.putBoolean("facebook", true)
                Log.e("ApiResult", loginResult.toString())
                editor.commit()
                val accessToken = loginResult.accessToken
                // The lambda runs once the Graph reply arrives; `me` is the parsed profile JSON
                // and `response` carries the error when the call failed.
                val request = GraphRequest.newMeRequest(
                    accessToken
                ) { me, response ->
                    try {
                        Log.e("ApiResult", "" + me)
                        Log.e("ApiResult", response.toString())
                        editor.putBoolean("facebook", true)
                        editor.commit()
                        social = 2

                        // Only an error-free Graph reply is used; every other case ends in the
                        // error branch below, which logs out of Facebook and resets the flag.
                        if (response.error == null) {
                            editor.putBoolean("facebook", true)
                            editor.commit()
                            var email: String
                            var name: String
                            var userId: String

                            // `optString` returns an empty string for a missing key instead of
                            // throwing; the catch only fires when `me` itself is null. For
                            // example, first_name "Ann" with no last_name gives name "Ann " with a
                            // trailing space.
                            try {
                                name = me.optString("first_name") + " " + me.optString("last_name")
                            } catch (e: Exception) {
                                name = ""
                            }

                            try {
                                email = me.optString("email")
                            } catch (e: Exception) {
                                email = ""
                            }

                            try {
                                userId = me.optString("id")
                            } catch (e: Exception) {
                                userId = ""
                            }

                            // Both email and id must be present. A Facebook account without a
                            // shared email, or a null `me`, ends the session and shows the
                            // emailRequired message instead of calling the server.
                            if (!email.equals("") && !userId.equals("")) {
                                // The Facebook user id becomes the social key and the access token
                                // string becomes the social token; freeTrial 1 makes
                                // `userSocialLoginNew` send social_media "1".
                                userSocialLoginNew(
                                    email,
                                    name,
                                    userId,
                                    accessToken.token,
                                    CommonClass.fbSocialMedium,
                                    1
                                )

                            } else {
                                LoginManager.getInstance().logOut()
                                Toast.makeText(
                                    this@SignUpandLogin,
                                    resources.getString(R.string.emailRequired),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            // The profile could not be read: the Facebook session ends unfinished.
                            LoginManager.getInstance().logOut()
                            editor.putBoolean("facebook", false)
                            editor.commit()
                            Toast.makeText(this@SignUpandLogin, "Login fail: " + response.error.errorMessage, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: IllegalArgumentException) {
                        Log.e("ApiResult", "" + me)
                        e.printStackTrace()
                    }
                }

                // The "fields" parameter limits the Graph reply to the names and email read above;
                // `executeAsync` returns at once and the lambda runs when the reply arrives.
                val parameters = Bundle()
                parameters.putString(
                    "fields",
                    "last_name,first_name,email"
                )
                request.parameters = parameters
                request.executeAsync()


            }

            // A cancelled Facebook dialog only shows a toast; the "facebook" flag already written
            // is left as it is.
            override fun onCancel() {
                Toast.makeText(this@SignUpandLogin, "Login Canceled", Toast.LENGTH_SHORT).show()
            }

            // The SDK error message, which may be null, is logged when present and shown in the
            // toast.
            override fun onError(error: FacebookException) {
                if (error.message != null) {
                    Log.e("ApiResult", error.message!!)
                }
                Toast.makeText(
                    this@SignUpandLogin,
                    "Login fail: " + error.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })




        // Switches from the login panel to the sign-up panel and clears every field, mirroring the
        // `signupEmailBack` handler.
        textForRegistration.setOnClickListener {
            signupL.visibility = View.VISIBLE
            loginL.visibility = View.GONE
            loginScrool.visibility = View.GONE
            textFieldsClear()
        }

        // Records that the email sign-up path was chosen and shows the sign-up panel without
        // hiding the login panel.
        emailSignup.setOnClickListener {
            editor.putBoolean("email", true)
            editor.commit()
            signupL.visibility = View.VISIBLE

        }
        // The keyboard is hidden first so it does not cover error hints or the progress dialog;
        // `registerUserNew` runs only through `CommonClass.checkUrls`.
        registerUser.setOnClickListener { view ->
            hideKeyboards(view)
            try {
                CommonClass.checkUrls(this) { registerUserNew() }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        // Starts an email login through `checkUrls`; right after that call returns, both social
        // flags are cleared, whatever the login's outcome.
        loginUser.setOnClickListener { view ->
            hideKeyboards(view)
            try {
                CommonClass.checkUrls(this) { userLogin() }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
            editor.putBoolean("facebook", false)
            editor.commit()
            editor.putBoolean("google", false)
            editor.commit()

        }
        loginEditTextEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int, i1: Int, i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int, i1: Int, i2: Int
            ) {
            }
        })

        // A non-null transformation method means the password is masked. Setting it to null shows
        // the plain text and `showPassSelect` changes the icon; the other branch masks it again.
        val btnShowPassword = findViewById<ImageView>(R.id.btnShowPassword)
        btnShowPassword.setOnClickListener {
            if (loginEditTextPassword.transformationMethod != null) {
                loginEditTextPassword.transformationMethod = null
                btnShowPassword.showPassSelect()
            } else {
                loginEditTextPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                btnShowPassword.showPassDeSelect()
            }
        }

        // The same show/hide toggle as above, applied to the sign-up password field and its own
        // icon.
        val btnShowPassSignUp = findViewById<ImageView>(R.id.btnShowPassSignUp)
        btnShowPassSignUp.setOnClickListener {
            if (editTextPassword.transformationMethod != null) {
                editTextPassword.transformationMethod = null
                btnShowPassSignUp.showPassSelect()
            } else {
                editTextPassword.transformationMethod = PasswordTransformationMethod.getInstance()
                btnShowPassSignUp.showPassDeSelect()
            }
        }

        findViewById<View>(R.id.btnForgetPass).setOnClickListener {
            startActivity(
                Intent(
                    this@SignUpandLogin,
                    ForgotPasswordActivity::class.java
                )
            )
        }
        // Closes the congratulation panel and returns to login; the two verification handlers
        // below do the same for the verification panel.
        findViewById<View>(R.id.btnCongratulateDone).setOnClickListener {
            findViewById<View>(R.id.congratulate).visibility = View.GONE
            loginL.visibility = View.VISIBLE
            loginScrool.visibility = View.VISIBLE
        }
        findViewById<View>(R.id.btnVarify).setOnClickListener {
            findViewById<View>(R.id.varification).visibility = View.GONE
            loginL.visibility = View.VISIBLE
            loginScrool.visibility = View.VISIBLE
        }
        findViewById<View>(R.id.backpress).setOnClickListener {
            findViewById<View>(R.id.varification).visibility = View.GONE
            loginL.visibility = View.VISIBLE
            loginScrool.visibility = View.VISIBLE
        }

        // `requestIdToken` with the web client id fills `account.idToken`, and `requestEmail`
        // fills `account.email`; `onActivityResult` forwards both to `userSocialLoginNew`.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // Both Google buttons start the sign-in intent through `signIn` and set the "google" flag
        // as soon as they are pressed, before any result is known.
        googlesignin.setOnClickListener {
            signIn()
            editor.putBoolean("google", true)
            editor.commit()
        }

        googlesignin1.setOnClickListener {
            signIn()
            editor.putBoolean("google", true)
            editor.commit()
        }
    }

    /**
     * Empties all five text fields of both panels; it is called whenever the visible panel changes
     * between login and sign-up.
     */
    private fun textFieldsClear() {
        loginEditTextEmail.text.clear()
        loginEditTextPassword.text.clear()
        editTextUsername.text.clear()
        editTextEmail.text.clear()
        editTextPassword.text.clear()

    }

    /**
     * `super.onBackPressed()` is not called, so Back never closes this screen. It only moves from
     * the sign-up panel to the login panel when the login scroll view is hidden and sign-up is
     * showing; otherwise it does nothing.
     */
    override fun onBackPressed() {

        if (loginScrool.visibility != View.VISIBLE) {
            if (signupL.visibility == View.VISIBLE) {
                signupL.visibility = View.GONE
                loginL.visibility = View.VISIBLE
                loginScrool.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Launches the Google account picker for result code 101 once `checkUrls` runs the block;
     * `onActivityResult` picks the result up.
     */
    private fun signIn() {
        CommonClass.checkUrls(this) {
            val signInIntent: Intent = mGoogleSignInClient!!.signInIntent
            // 101 is the Google sign-in request code, handled in onActivityResult
            startActivityForResult(signInIntent, 101)
        }
    }

    /**
     * Every result is first handed to the Facebook `CallbackManager`, which is how the
     * `LoginButton` callback registered in onCreate receives its result; only request code 101 is
     * then handled as Google sign-in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // `getResult` throws ApiException when sign-in failed or was cancelled, and the
                // catch below turns that into a "Login fail" toast.
                val account = task.getResult(ApiException::class.java)
                if (account != null) {
                    if (account.email != null) {
                        val googleSocialMedium = CommonClass.googleSocialMedium
                        // The Google account id becomes the social key and the ID token the social
                        // token, with the medium taken from `CommonClass.googleSocialMedium`.
                        userSocialLoginNew(
                            account.email,
                            account.displayName,
                            account.id,
                            account.idToken,
                            googleSocialMedium,
                            1
                        )

                    } else {
                        Toast.makeText(
                            this@SignUpandLogin,
                            getString(R.string.str_unable_to_get_email),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@SignUpandLogin,
                        getString(R.string.str_unable_to_get_email),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: ApiException) {
                Toast.makeText(this, "Login fail: " + e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Email and password login. It validates the fields, sends the md5 of the trimmed password to
     * the `signIn` URL, and routes on the reply: one new record opens the main screen, one old
     * record goes to `callShiftUserApi`, and any other count goes to the account picker.
     */
    fun userLogin() {

        // The email is sent exactly as typed, without trimming or lowercasing, unlike
        // `registerUserNew`, which trims and lowercases it.
        val email = loginEditTextEmail.text.toString()
        // Trimmed as sign-up trims it, so the same md5 is sent.
        val password = loginEditTextPassword.text.toString().trim()

        if (TextUtils.isEmpty(email)) {
            loginEditTextEmail.error = resources.getString(R.string.enterEmail)
            loginEditTextEmail.requestFocus()
            return
        }

        if (TextUtils.isEmpty(password)) {
            loginEditTextPassword.error = resources.getString(R.string.enter_new_password)
            loginEditTextPassword.requestFocus()
            return
        }
        val passwordMd5 = CommonClass.md5(password)

        // An email of exactly one character passes the empty check but fails this test, so nothing
        // is sent and no message is shown; for example "a" returns silently.
        if (email.length > 1) {
            dialog.setMessage(resources.getString(R.string.processingWeight))
            dialog.show()
            var api_secret = ""
            // The `signIn` value is used both as the request URL and as the "key" form field in
            // `getParams`.
            val appKeysClass = CommonClass.appKeysClass!!
            api_secret = appKeysClass.signIn


            val stringRequest: StringRequest = object : StringRequest(
                Request.Method.POST,
                api_secret,
                Response.Listener { s ->
                    try {
                        if (dialog.isShowing) dialog.dismiss()
                    } catch (e: java.lang.IllegalArgumentException) {
                        e.printStackTrace()
                        Log.d("userLogin", "userLogin: " + e.message)
                    }
                    try {
                        val obj = JSONObject(s)
                        val code = obj.getString("code")
                        // All non-digit characters are stripped before parsing, so "200" gives
                        // 200. A code with no digits leaves an empty string, and `toInt` then
                        // throws NumberFormatException, which the JSONException catch below does
                        // not handle.
                        Response_msgs.responce(code.replace("\\D".toRegex(), "").toInt(), this)
                        Log.e("ApiResult", code)
                        // This is a substring test, so any code string that contains "200" takes
                        // the success branch.
                        if (obj.getString("code").contains("200")) {
                            val array = obj.getJSONArray("data")
                            Log.e("ApiResult", "" + array.length())
                            // One record: old_user 0 means the account can be used directly, while
                            // any other value means it must be shifted into the new account first.
                            if (array.length() == 1) {
                                Log.e("ApiResult", "A1")
                                val object1 = array.getJSONObject(0)
                                Log.e("ApiResult", "A2")
                                Log.e("ApiResult", object1.toString())
                                val oldUser = object1.getInt("old_user")
                                val userDataObj = object1.getJSONObject("userData")
                                if (oldUser == 0) {
                                    Log.e("ApiResult", "A")
                                    val userObj = User()
                                    // `initializeBySingleUserDataObject` fills the user from the
                                    // record; after `SharedPrefManager` stores it, this screen is
                                    // finished so Back cannot return to login.
                                    userObj.initializeBySingleUserDataObject(userDataObj)
                                    SharedPrefManager.getInstance(applicationContext)
                                        .userLogin(userObj)
                                    val `in` = Intent(baseContext, NavDrawerNDMain::class.java)
                                    startActivity(`in`)
                                    finish()
                                } else {
                                    // Old accounts are read with `initializeByMultiUserData` and
                                    // carry the remaining query count from QueriesDetail, which
                                    // `callShiftUserApi` later copies onto the merged user.
                                    val userObj = User()
                                    userObj.initializeByMultiUserData(userDataObj)
                                    val queriesDetailObj = object1.getJSONObject("QueriesDetail")
                                    userObj.remaining_queries =
                                        queriesDetailObj.getInt("remaining_queries").toString()
                                    // The md5 password is passed and the three social arguments
                                    // are empty, so the shift request is sent with is_social "0".
                                    callShiftUserApi(userObj, passwordMd5, "", "", "")
                                }
                            } else {
                                // Reached for two or more records, and also for zero: an empty
                                // data array yields an empty list that is still sent to
                                // `ShowMultiAccountsActivity`.
                                val userArrayList = ArrayList<User?>()
                                for (i in 0 until array.length()) {
                                    val object1 = array.getJSONObject(i)
                                    val userDataObj = object1.getJSONObject("userData")
                                    val userObj = User()
                                    userObj.initializeByMultiUserData(userDataObj)
                                    val queriesDetailObj = object1.getJSONObject("QueriesDetail")
                                    userObj.remaining_queries =
                                        queriesDetailObj.getInt("remaining_queries").toString()
                                    userArrayList.add(userObj)

                                }
                                val `in` = Intent(
                                    baseContext,
                                    ShowMultiAccountsActivity::class.java
                                )
                                // An empty social medium extra tells the account picker that this
                                // list came from an email login.
                                `in`.putExtra(CommonClass.constSocialMedium, "")
                                `in`.putExtra(
                                    CommonClass.constUserArray,
                                    userArrayList as Serializable
                                )
                                startActivity(`in`)
                                finish()
                            }
                        } else {
                            // 313: the account's email address is not verified yet
                            if (obj.getString("code").contains("313")) {
                                // The buttons dismiss the progress dialog field rather than
                                // `dialog1`; the alert closes itself when either button is
                                // pressed. Send calls `resendVerificationCode` with the email as
                                // typed.
                                val builder = AlertDialog.Builder(this)
                                builder.setTitle(R.string.str_email_verification)
                                builder.setMessage(R.string.str_resend_otp)
                                builder.setPositiveButton(
                                    R.string.STR_SEND
                                ) { dialog1, which ->
                                    dialog.dismiss()
                                    resendVerificationCode(email)
                                }
                                builder.setNegativeButton(
                                    R.string.strCancel
                                ) { dialog1, which -> dialog.dismiss() }
                                builder.setIcon(android.R.drawable.ic_dialog_alert).show()
                            } else {
                                // For every other code, the reply's "data" value is shown as the
                                // error text.
                                Toast.makeText(this, "" + obj.getString("data"), Toast.LENGTH_LONG)
                                    .show()
                            }

                        }
                    } catch (e: JSONException) {
                        if (e.message != null) Log.e("ApiResult", e.message.toString())
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    if (volleyError.message != null) {
                        Log.e("ApiResult", volleyError.message.toString())
                    }
                    if (dialog.isShowing) dialog.dismiss()
                    // Volley errors are told apart by their `toString`, which includes the
                    // exception class name, so only NoConnectionError gets the internet message
                    // and every other error gets the generic failure text.
                    if (volleyError.toString()
                            .contains("NoConnectionError")
                    ) {
                        Toast.makeText(
                            this,
                            "" + resources
                                .getString(R.string.interntPrb), Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            "" + resources
                                .getString(R.string.string_upload_fail), Toast.LENGTH_LONG
                        ).show()
                    }
                }) {
                // Form fields of the POST; the password is already md5-hashed, and `client_app`
                // and `su_platform` come from `CommonClass` as in every other request here.
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> =
                        HashMap()
                    params["email"] = email
                    params["password"] = passwordMd5
                    params["key"] = api_secret
                    params["client_app"] = CommonClass.client_app
                    params["su_platform"] = CommonClass.android_platform
                    return params
                }
            }
            val requestQueue: RequestQueue =
                ApiCaller.requestQueue
            // Each attempt may take up to 50000 ms before Volley's default retry count and backoff
            // multiplier apply.
            stringRequest.retryPolicy = DefaultRetryPolicy(
                50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )

            requestQueue.add(stringRequest)

        }


    }

    /**
     * Posts a Google login to the `signIn` URL with social_media "6". The reply's data is read as
     * one object, not an array, and a User built from userData and QueriesDetail is stored before
     * the main screen opens.
     */
    fun userLoginWithGoogle(
        email: String,
        social_mediam: String,
        social_key: String
    ) {
        try {
            // The whole body runs inside a try that only catches IllegalArgumentException; JSON
            // errors in the reply are caught separately in the listener.
            val social_key2 = CommonClass.md5(social_key)
            if (email.length > 1) {
                dialog.setMessage(resources.getString(R.string.processingWeight))
                // The progress dialog is shown and dismissed only while the activity is not
                // finishing, so no dialog is attached to a window that is going away.
                if (!isFinishing)
                    dialog.show()
                var api_secret = ""
                val appKeysClass = CommonClass.appKeysClass!!
                api_secret = appKeysClass.signIn
                val stringRequest: StringRequest = object : StringRequest(
                    Request.Method.POST,
                    api_secret,
                    Response.Listener { response ->
                        try {
                            if (dialog.isShowing && !isFinishing) dialog.dismiss()
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }
                        try {
                            val obj = JSONObject(response)
                            val responce = obj.getString("code")

                            Response_msgs.responce(
                                responce.replace("\\D".toRegex(), "").toInt(),
                                this@SignUpandLogin
                            )
                            // Two success checks are made one after another, on "msg" equal to
                            // "success" and on "responce_type" containing "success"; each builds
                            // the user from the same data object and opens `NavDrawerNDMain`.
                            if (obj.getString("msg").equals("success")) {
                                val data = obj.getJSONObject("data")
                                val userData = data.getJSONObject("userData")
                                val quiries = data.getJSONObject("QueriesDetail")


                                var userObj = User(
                                    userData.getString("user_id"),
                                    userData.getString("user_name"),
                                    userData.getString("user_email"),
                                    userData.getString("join_date"),
                                    userData.getString("token"),
                                    quiries.getString("remaining_queries"),
                                    quiries.getInt("used_queries"),
                                    quiries.getInt("query_words")
                                )
                                SharedPrefManager.getInstance(applicationContext).userLogin(userObj)
                                val `in` = Intent(baseContext, NavDrawerNDMain::class.java)
                                startActivity(`in`)
                                finish()
                            }
                            if (obj.getString("responce_type").contains("success")) {
                                val data = obj.getJSONObject("data")
                                val userData = data.getJSONObject("userData")
                                val quiries = data.getJSONObject("QueriesDetail")

                                val userObj = User(
                                    userData.getString("user_id"),
                                    userData.getString("user_name"),
                                    userData.getString("user_email"),
                                    userData.getString("join_date"),
                                    userData.getString("token"),
                                    quiries.getString("remaning_queries"),
                                    quiries.getInt("used_queries"),
                                    quiries.getInt("query_words")
                                )
                                SharedPrefManager.getInstance(applicationContext).userLogin(userObj)
                                val `in` = Intent(baseContext, NavDrawerNDMain::class.java)
                                startActivity(`in`)
                                finish()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { volleyError ->
                        if (dialog.isShowing) dialog.dismiss()
                        if (volleyError.toString().contains("NoConnectionError")) {
                            Toast.makeText(
                                this@SignUpandLogin,
                                "" + resources.getString(
                                    R.string.interntPrb
                                ), Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                this@SignUpandLogin,
                                "" + resources.getString(
                                    R.string.string_upload_fail
                                ), Toast.LENGTH_LONG
                            ).show()
                        }
                    }) {
                    @Throws(AuthFailureError::class)
                    override fun getParams(): Map<String, String> {
                        val params: MutableMap<String, String> =
                            HashMap()
                        // Besides the email, the request carries the social medium and key, the
                        // app token from `appKeysClass` as su_firbaseID, and the URL value as key.
                        params["email"] = email
                        params["social_media"] = "6"
                        params["social_medium"] = social_mediam
                        params["social_key"] = social_key
                        params["su_firbaseID"] = CommonClass.appKeysClass!!.appToken
                        params["su_platform"] = CommonClass.android_platform
                        params["client_app"] = CommonClass.client_app
                        params["key"] = api_secret
                        return params
                    }
                }
                val requestQueue: RequestQueue = ApiCaller.requestQueue
                stringRequest.retryPolicy = DefaultRetryPolicy(
                    50000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                requestQueue.add(stringRequest)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }


    /**
     * Called by `ForceUpdateChecker`. "Update" opens `updateUrl` through `redirectStore`, and "No,
     * thanks" finishes this activity, so the user cannot stay on the login screen without
     * updating.
     */
    override fun onUpdateNeeded(updateUrl: String) {
        val dialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle("New version available")
            .setMessage("Please, update app to new version to continue reposting.")
            .setPositiveButton(
                "Update",
                DialogInterface.OnClickListener { dialog, which -> redirectStore(updateUrl) })
            .setNegativeButton("No, thanks",
                DialogInterface.OnClickListener { dialog, which -> finish() }).create()
        dialog.show()
    }

    public override fun onResume() {
        super.onResume()

    }

    /**
     * Opens the URL with ACTION_VIEW in a new task, so whichever installed app handles it, such as
     * a store or a browser, takes over.
     */
    private fun redirectStore(updateUrl: String?) {
        val marketIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(marketIntent)
    }

    /**
     * Does nothing for DoNotShowUpdate. Otherwise it creates the dialog once, passing true only
     * for ShowNormalUpdate, and shows it on every call.
     */
    fun appForceUpdatr() {
        var showUpdate = CommonClass.showUpdate
        if (showUpdate != UpdateDialog.ShowUpdate.DoNotShowUpdate) {
            if (updateDialog == null)
                updateDialog =
                    UpdateDialog(this, showUpdate == UpdateDialog.ShowUpdate.ShowNormalUpdate)
            updateDialog!!.showDialog()
        }
    }

    /**
     * Dismisses the shared progress dialog so it is not left attached to a destroyed window when a
     * request is still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog.dismiss()
    }

    /**
     * Hides the soft keyboard using the window token of the given view; a null view is ignored.
     */
    fun hideKeyboards(v: View?) {
        if (v != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Requests a new verification code for `emailNew` at the `resendActivationCode` URL. On a 200
     * reply, the email is stored on `CommonClass.user`, which is created first if null, and
     * `VerifyAccountScreen` opens while this screen finishes.
     */
    fun resendVerificationCode(emailNew: String) {
        try {
            dialog.setMessage(resources.getString(R.string.processingWeight))
            dialog.show()
            var api_secret = ""
            val appKeysClass = CommonClass.appKeysClass!!
            api_secret = appKeysClass.resendActivationCode
            val stringRequest: StringRequest = object : StringRequest(
                Request.Method.POST,
                api_secret,
                Response.Listener { s ->
                    try {
                        if (dialog.isShowing) dialog.dismiss()
                    } catch (e: java.lang.IllegalArgumentException) {
                        e.printStackTrace()
                    }
                    try {
                        val obj = JSONObject(s)
                        val code = obj.getString("code")
                        Response_msgs.responce(code.replace("\\D".toRegex(), "").toInt(), this)
                        // Any code without "200" only produces the `Response_msgs` message from
                        // the line above; the user stays on this screen.
                        if (obj.getString("code").contains("200")) {
                            CommonClass.initializeUserIfNull()
                            val user = CommonClass.user!!
                            user.setEmail(emailNew)
                            val `in` =
                                Intent(this, VerifyAccountScreen::class.java)
                            startActivity(`in`)
                            finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    if (dialog.isShowing) dialog.dismiss()
                    if (volleyError.toString()
                            .contains("NoConnectionError")
                    ) {
                        Toast.makeText(
                            this,
                            "" + resources
                                .getString(R.string.interntPrb), Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            "" + resources
                                .getString(R.string.string_upload_fail), Toast.LENGTH_LONG
                        ).show()
                    }
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> =
                        HashMap()
                    params["key"] = api_secret
                    params["email"] = emailNew
                    params["client_app"] = CommonClass.client_app
                    params["su_platform"] = CommonClass.android_platform
                    return params
                }
            }
            val requestQueue: RequestQueue = ApiCaller.requestQueue
            stringRequest.retryPolicy = DefaultRetryPolicy(
                50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            requestQueue.add(stringRequest)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Merges the chosen old account into a new one at the `shiftUser` URL. On a 200 reply, the
     * returned user is stored and `ConfirmationScreenSyncAccounts` opens with it; this activity is
     * not finished here.
     */
    fun callShiftUserApi(
        user: User, password: String,
        socialMedium: String, socialUserName: String?, socialKey: String?
    ) {
        try {
            dialog.setMessage(resources.getString(R.string.processingWeight))
            dialog.show()
            var api_secret = ""
            val appKeysClass = CommonClass.appKeysClass!!
            api_secret = appKeysClass.shiftUser
            val stringRequest: StringRequest = object : StringRequest(
                Request.Method.POST,
                api_secret,
                Response.Listener { s ->
                    try {
                        if (dialog.isShowing) dialog.dismiss()
                    } catch (e: java.lang.IllegalArgumentException) {
                        e.printStackTrace()
                    }
                    try {
                        val obj = JSONObject(s)
                        val code = obj.getString("code")
                        Response_msgs.responce(code.replace("\\D".toRegex(), "").toInt(), this)
                        if (obj.getString("code").contains("200")) {
                            val data = obj.getJSONObject("data")
                            Log.e("ApiResult", data.toString())
                            val userDataObj = data.getJSONObject("userData")
                            val userObj = User()
                            // The stored user is built from the reply, and `remaining_queries` is
                            // then copied from the passed-in user onto the same object after
                            // `userLogin` was given it; the extra carries that updated object.
                            userObj.initializeBySingleUserDataObject(userDataObj)
                            SharedPrefManager.getInstance(this).userLogin(userObj)
                            userObj.remaining_queries = user.remaining_queries
                            val intentSyncAccountConfirmationScreen = Intent(
                                this,
                                ConfirmationScreenSyncAccounts::class.java
                            )
                            intentSyncAccountConfirmationScreen.putExtra(
                                CommonClass.constUserObject,
                                userObj as Serializable
                            )
                            startActivity(intentSyncAccountConfirmationScreen)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { volleyError ->
                    if (dialog.isShowing) dialog.dismiss()
                    if (volleyError.toString()
                            .contains("NoConnectionError")
                    ) {
                        Toast.makeText(
                            this,
                            "" + resources
                                .getString(R.string.interntPrb), Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            "" + resources
                                .getString(R.string.string_upload_fail), Toast.LENGTH_LONG
                        ).show()
                    }
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): Map<String, String?> {
                    val params: MutableMap<String, String?> =
                        HashMap()
                    params["key"] = api_secret
                    // The new account's id, email and token come from the passed user, the
                    // password is the md5 value (empty for social logins), and is_merge is always
                    // "true".
                    params["is_merge"] = "true"
                    params["new_user_id"] = user.udid
                    params["new_user_email"] = user.email
                    params["new_user_password"] = password
                    params["user_token"] = user.token
                    params["firebase_token"] =
                        CommonClass.appKeysClass!!.appToken
                    params["client_app"] = CommonClass.client_app
                    params["su_platform"] = CommonClass.android_platform

                    // 1 for social Account
                    if (!TextUtils.isEmpty(socialMedium)) {
                        params["is_social"] = "1"
                        params["social_fullname"] = socialUserName
                        params["social_medium"] = socialMedium
                        params["social_key"] = socialKey
                    } else {
                        params["is_social"] = "0"
                    }
                    return params
                }
            }
            val requestQueue: RequestQueue = ApiCaller.requestQueue
            stringRequest.retryPolicy = DefaultRetryPolicy(
                50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            requestQueue.add(stringRequest)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Social login for both Facebook and Google. It posts to `signIn`, then routes on the reply
     * exactly as `userLogin` does, but sends social data instead of a password, and forwards that
     * data to the shift request and the account picker.
     */
    fun userSocialLoginNew(
        email: String?,
        userName: String?,
        socialKey: String?,
        socialToken: String?,
        socialMedium: String,
        freeTrial: Int
    ) {
        Log.e(
            "ApiResult",
            "FB g " + email + " " + userName + " " + socialKey + " " + socialMedium
        )
        Log.e("ApiResult123", "socialKey $socialKey")
        try {
            // `email!!` throws if email is null; both callers in this class only call it with a
            // non-null email, since Facebook requires a non-empty one and Google checks it for
            // null.
            if (email!!.length > 1) {
                dialog.setMessage(resources.getString(R.string.processingWeight))
                if (!isFinishing)
                    dialog.show()
                var api_secret = ""
                val appKeysClass = CommonClass.appKeysClass!!
                api_secret = appKeysClass.signIn
                val stringRequest: StringRequest = object : StringRequest(
                    Request.Method.POST,
                    api_secret,
                    Response.Listener { response ->
                        try {
                            if (dialog.isShowing) dialog.dismiss()
                        } catch (e: java.lang.IllegalArgumentException) {
                            e.printStackTrace()
                        }
                        try {
                            Log.e("ApiResult", response!!)
                            val obj = JSONObject(response)
                            // `optJSONArray` returns null when "data" is missing or not an array,
                            // such as an error message string, so these two log lines cannot
                            // throw; the success branch below reads it again with `getJSONArray`.
                            val array = obj.optJSONArray("data")
                            Log.e("ApiResult", "" + array?.length())
                            Log.e("ApiResult", "" + array)
                            val responce = obj.getString("code")
                            // Example: code "200" becomes 200 and code "313" becomes 313;
                            // `Response_msgs` shows the matching message before any branch runs.
                            val responceCode =
                                Integer.valueOf(responce.replace("\\D".toRegex(), ""))
                            Response_msgs.responce(responceCode, this@SignUpandLogin)
                            Log.e("ApiResult12", responce)
                            Log.e("ApiResult12", "" + responceCode)


                            if (obj.getString("code").contains("200")) {
                                val array = obj.getJSONArray("data")
                                Log.e("ApiResult", "" + array.length())
                                Log.e("ApiResult", "" + array.toString())
                                if (array.length() == 1) {
                                    Log.e("ApiResult", "A1")
                                    val object1 = array.getJSONObject(0)
                                    Log.e("ApiResult", "A2")
                                    Log.e("ApiResult", object1.toString())
                                    val oldUser = object1.getInt("old_user")
                                    val userDataObj = object1.getJSONObject("userData")

                                    if (oldUser == 0) {
                                        Log.e("ApiResult", "A")
                                        val userObj = User()
                                        userObj.initializeBySingleUserDataObject(userDataObj)
                                        Log.e("ApiResult", "B")
                                        SharedPrefManager.getInstance(applicationContext)
                                            .userLogin(userObj)
                                        Log.e("ApiResult", "C")
                                        val `in` = Intent(
                                            baseContext,
                                            NavDrawerNDMain::class.java
                                        )
                                        startActivity(`in`)
                                        finish()
                                    } else {
                                        val userObj = User()
                                        userObj.initializeByMultiUserData(userDataObj)
                                        val queriesDetailObj =
                                            object1.getJSONObject("QueriesDetail")
                                        userObj.remaining_queries =
                                            queriesDetailObj.getInt("remaining_queries").toString()
                                        // The empty password and non-empty social medium make
                                        // `callShiftUserApi` send is_social "1" together with the
                                        // social name and key.
                                        callShiftUserApi(
                                            userObj,
                                            "",
                                            socialMedium,
                                            userName,
                                            socialKey
                                        )
                                    }
                                } else {
                                    val userArrayList = ArrayList<User?>()
                                    for (i in 0 until array.length()) {
                                        val `object` = array.getJSONObject(i)
                                        val userDataObj = `object`.getJSONObject("userData")
                                        val userObj = User()
                                        userObj.initializeByMultiUserData(userDataObj)
                                        val queriesDetailObj =
                                            `object`.getJSONObject("QueriesDetail")
                                        userObj.remaining_queries =
                                            queriesDetailObj.getInt("remaining_queries").toString()
                                        userArrayList.add(userObj)
                                    }
                                    // The account picker receives the user list and the social
                                    // medium, key and name, so the merge it starts can be sent as
                                    // a social one.
                                    val `in` = Intent(
                                        baseContext,
                                        ShowMultiAccountsActivity::class.java
                                    )
                                    `in`.putExtra(
                                        CommonClass.constUserArray,
                                        userArrayList as Serializable
                                    )
                                    `in`.putExtra(CommonClass.constSocialMedium, socialMedium)
                                    `in`.putExtra(CommonClass.constSocialKey, socialKey)
                                    `in`.putExtra(CommonClass.constSocialUserName, userName)
                                    startActivity(`in`)
                                    finish()
                                }
                            } else {
                                // 313: the account's email address is not verified yet
                                if (obj.getString("code").contains("313")) {
                                    val builder = AlertDialog.Builder(this)
                                    builder.setTitle(R.string.str_email_verification)
                                    builder.setMessage(R.string.str_resend_otp)
                                    builder.setPositiveButton(
                                        R.string.STR_SEND
                                    ) { dialog1, which ->
                                        dialog.dismiss()
                                        resendVerificationCode(email)
                                    }
                                    builder.setNegativeButton(
                                        R.string.strCancel
                                    ) { dialog1, which -> dialog.dismiss() }
                                    builder.setIcon(android.R.drawable.ic_dialog_alert).show()
                                } else {
                                    Toast.makeText(
                                        this,
                                        "" + obj.getString("data"),
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                }
                            }
                        } catch (e: JSONException) {
                            if (e.message != null) {
                                Log.e("ApiResult", e.message.toString())
                            }
                            e.printStackTrace()
                        }
                    },
                    Response.ErrorListener { volleyError ->
                        if (dialog.isShowing) dialog.dismiss()
                        if (volleyError.message != null) {
                            Log.e("ApiResult", volleyError.message.toString())
                        }
                        if (volleyError.toString()
                                .contains("NoConnectionError")
                        ) {
                            Toast.makeText(
                                this,
                                "" + resources
                                    .getString(R.string.interntPrb), Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                this,
                                "" + resources
                                    .getString(R.string.string_upload_fail), Toast.LENGTH_LONG
                            ).show()
                        }
                    }) {
                    @Throws(AuthFailureError::class)
                    override fun getParams(): Map<String, String?> {
                        val params: MutableMap<String, String?> =
                            HashMap()
                        params["email"] = email
                        // freeTrial 1 sends social_media "1" and any other value sends "6"; both
                        // callers in this class pass 1.
                        params["social_media"] = if (freeTrial == 1) {
                            "1"
                        } else {
                            "6"
                        }
                        params["social_medium"] = socialMedium
                        params["social_key"] = socialKey
                        params["social_token"] = socialToken
                        params["client_app"] = CommonClass.client_app
                        params["su_platform"] = CommonClass.android_platform
                        params["su_firbaseID"] = CommonClass.appKeysClass!!.appToken
                        params["key"] = api_secret
                        // is_free_trial is added only when
                        // `CommonClass.activeFreeTrialWordsAssignmentOnSgnUp` converts to 1 and
                        // freeTrial is 1, so both the app setting and the caller must allow it.
                        if (CommonClass.activeFreeTrialWordsAssignmentOnSgnUp
                                .toInt() == 1 && freeTrial == 1
                        ) {
                            params["is_free_trial"] = freeTrial.toString()
                        }
                        return params
                    }
                }
                val requestQueue: RequestQueue = ApiCaller.requestQueue
                stringRequest.retryPolicy = DefaultRetryPolicy(
                    50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                requestQueue.add(stringRequest)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the three sign-up fields, trims them, validates them in the order name, email,
     * password, password length, and sends the lowercased email, the md5 password and the name to
     * `callCloudFunction`.
     */
    fun registerUserNew() {
        var username = editTextUsername.text.toString()

        // `trim { it <= ' ' }` strips spaces and control characters at both ends, so "  Bob  "
        // becomes "Bob".
        username = username.trim { it <= ' ' }
        var email = editTextEmail.text.toString()

        email = email.trim { it <= ' ' }
        var password = editTextPassword.text.toString()

        password = password.trim { it <= ' ' }
        // The md5 is computed before validation, but it is only used once every check below has
        // passed.
        val md5Password = CommonClass.md5(password)
        if (TextUtils.isEmpty(username)) {
            editTextUsername.error = resources.getString(R.string.enterYourName)
            editTextUsername.requestFocus()
            return
        }
        if (TextUtils.isEmpty(email)) {
            editTextEmail.error = resources.getString(R.string.enterEmail)
            editTextEmail.requestFocus()
            return
        }
        if (TextUtils.isEmpty(password)) {
            editTextPassword.error = resources.getString(R.string.enterPass)
            editTextPassword.requestFocus()
            return
        }
        // A trimmed password shorter than 6 characters is rejected; for example " abc12 " trims to
        // "abc12", 5 characters, and shows the enterAtLeast error.
        if (password.length < 6) {
            editTextPassword.error = resources.getString(R.string.enterAtLeast)
            editTextPassword.requestFocus()
            return
        }
        // A one-character name passes the empty check but fails here, so for "A" nothing is sent
        // and no message is shown.
        if (username.length > 1) {
            dialog.setMessage(resources.getString(R.string.processingWeight))
            dialog.show()

            // The email is lowercased only here; the returned Task is not used by this caller.
            callCloudFunction(
                email.lowercase(),
                md5Password,
                username

            )

        }
    }

    /**
     * Calls the Firebase callable "callingNewFunction" with the sign-up data. The success listener
     * parses the result's `toString` as JSON, and on a 200 code stores the email and name on
     * `CommonClass.user` and opens `VerifyAccountScreen`.
     */
    private fun callCloudFunction(
        emailId: String, passwordmD5: String, userName: String
    ): Task<String?> {
        val mFunctions = FirebaseFunctions.getInstance()
        FirebaseApp.initializeApp(this)
        val data: MutableMap<String, Any> = java.util.HashMap()
        data["emailId"] = emailId
        data["password"] = passwordmD5
        data["userName"] = userName
        data["su_platform"] = CommonClass.android_platform
        data["client_app"] = CommonClass.client_app

        val appKeysClass = CommonClass.appKeysClass!!
        data["su_firbaseID"] = appKeysClass.appToken
        // free_trial is sent as the number 1 only when `activeFreeTrialWordsAssignmentOnSgnUp`
        // equals 1, and as 0 otherwise.
        if (CommonClass.activeFreeTrialWordsAssignmentOnSgnUp == 1) {
            data["free_trial"] = 1
        } else {
            data["free_trial"] = 0
        }

        // The logged copy is the map with the "password" key removed, so the md5 value does not
        // reach the log.
        Log.e("ApiResult", "params: " + (Gson().toJson(data - "password")))
        val json = Gson().toJson(data)
        return mFunctions
            .getHttpsCallable("callingNewFunction")
            .call(data)
            .addOnSuccessListener(object : OnSuccessListener<HttpsCallableResult> {
                override fun onSuccess(httpsCallableResult: HttpsCallableResult) {
                    if (dialog.isShowing) dialog.dismiss()
                    // A null result only writes a log line; the progress dialog was already
                    // dismissed above, and the user stays on the sign-up panel.
                    if (httpsCallableResult.data != null) {
                        Log.d("ApiResult", "success:" + httpsCallableResult.data)
                        val s = httpsCallableResult.data.toString()
                        try {
                            if (dialog.isShowing) dialog.dismiss()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        try {
                            val obj = JSONObject(s)
                            val code = obj.getString("code")
                            Response_msgs.responce(
                                code.replace("\\D".toRegex(), "").toInt(),
                                this@SignUpandLogin
                            )
                            Log.e("ApiResult", code)
                            // Substring test as in the Volley paths; on success,
                            // `initializeUserIfNull` guarantees `CommonClass.user` exists before
                            // the `!!` below.
                            if (obj.getString("code").contains("200")) {
                                CommonClass.initializeUserIfNull()
                                val user = CommonClass.user!!
                                user.setEmail(emailId)
                                CommonClass.user!!.setUsername(userName)
                                startActivity(
                                    Intent(
                                        this@SignUpandLogin,
                                        VerifyAccountScreen::class.java
                                    )
                                )
                                finish()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        Log.d("ApiResult", "success: null")

                    }
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                // Failures are classified by their message text; an exception whose message is
                // null dismisses the progress dialog but shows no toast.
                override fun onFailure(e: Exception) {
                    Log.d("ApiResult", "onFail:$e")
                    if (dialog.isShowing) dialog.dismiss()
                    if (e.message != null) {
                        if (e.message!!.contains("NoConnectionError")) {
                            Toast.makeText(
                                this@SignUpandLogin,
                                "" + resources
                                    .getString(R.string.interntPrb), Toast.LENGTH_LONG
                            ).show()
                        } else {
                            Toast.makeText(
                                this@SignUpandLogin,
                                "" + resources
                                    .getString(R.string.string_upload_fail), Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            })
            .continueWith(object : Continuation<HttpsCallableResult, String?> {
                // The continuation ignores the callable's result and always yields an empty
                // string, which becomes the value of the returned Task.
                @Throws(Exception::class)
                override fun then(task: Task<HttpsCallableResult>): String? {
                    return ""
                }
            })
    }
}
