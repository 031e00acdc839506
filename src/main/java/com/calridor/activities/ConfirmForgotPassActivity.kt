/*
 * Drives the final step of a password reset. The user enters the emailed code and a new password
 * twice, and the input is checked locally. The password is hashed with CommonClass.md5 and posted
 * with act validate_code and the request hash taken from the launching intent. A resend control
 * posts act gen_req with the email and replaces the stored request hash, so a later submission
 * uses the newest code. Both calls go through the shared ApiCaller queue, with the loader dialog
 * shown until either listener runs.
 */
package com.calridor.activities

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.calridor.KotlinExtensions.isEmpty
import com.calridor.KotlinExtensions.isNotEmpty
import com.calridor.KotlinExtensions.isValidPassword
import com.calridor.KotlinExtensions.showHidePass
import com.calridor.R
import com.calridor.Utills.ApiCaller
import com.calridor.Utills.CommonClass
import com.calridor.Utills.LoaderDialog
import com.calridor.Utills.Response_msgs
import kotlinx.android.synthetic.main.activity_confirm_forgot_pass.*
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class ConfirmForgotPassActivity : AppCompatActivity() {
    /**
     * Created in onCreate and used through safe calls, so the show and hide helpers do nothing if
     * it is still null.
     */
    private var loaderDialog: LoaderDialog? = null
    /**
     * Identifies the pending reset on the server; it starts from the intent extra and is
     * overwritten by each successful resend, and submissions always read this field.
     */
    var reqHash = ""
    /**
     * Start of the 60-second resend cooldown, measured on the elapsedRealtime clock so wall-clock
     * changes do not shorten or extend it.
     */
    var mLastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_forgot_pass)

        // Starting the cooldown here means resend is refused for the first minute after the screen
        // opens, since a code has just been sent.
        mLastClickTime = SystemClock.elapsedRealtime()

        loaderDialog =  LoaderDialog(this)

        // The extra is asserted non-null, so launching without a request hash ends in an exception
        // here.
        reqHash = intent.getStringExtra(CommonClass.constReqHash)!!
        val userEmail = intent.getStringExtra(CommonClass.constUserEmail)
        confirmForgotPassChangePassword!!.setOnClickListener {

            // Writing the trimmed text back into both fields makes the comparison and checks below
            // see exactly what will be sent.
            confirmForgotPassNewPassText!!.setText(confirmForgotPassNewPassText!!.text.toString().trim())
            confirmForgotPassConfirmPassText!!.setText(confirmForgotPassConfirmPassText!!.text.toString().trim())

            // All four conditions must hold before any network call; the else branch then reports
            // the first failing check in a fixed order: code, match, password rule, then empties.
            if (confirmForgotPassNewPassText!!.text.toString() == confirmForgotPassConfirmPassText!!.text.toString() &&
                    confirmForgotPassNewPassText!!.isNotEmpty() && confirmForgotPassNewPassText!!.isValidPassword()
                    && confirmForgotPassCodeText!!.isNotEmpty()
            ) {
                // The reset request is built only inside this callback, after
                // CommonClass.checkUrls has run for this activity.
                CommonClass.checkUrls(this@ConfirmForgotPassActivity) {
                    updateForgotPassApi(
                        reqHash,
                        confirmForgotPassCodeText!!.text.toString().trim(),
                        CommonClass.md5(confirmForgotPassNewPassText!!.text.toString().trim())
                    )
                }
            } else {
                if (confirmForgotPassCodeText!!.isEmpty()) {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        getString(R.string.str_please_enter_confirmation_code), Toast.LENGTH_SHORT
                    ).show()
                } else if (confirmForgotPassNewPassText!!.text.toString() != confirmForgotPassConfirmPassText!!.text.toString()) {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        getString(R.string.str_both_passwords_are_not_same), Toast.LENGTH_SHORT
                    ).show()
                } else if (!confirmForgotPassNewPassText!!.isValidPassword()) {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        getString(R.string.str_please_enter_a_valid_password),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (confirmForgotPassNewPassText!!.isEmpty()) {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        getString(R.string.str_please_enter_new_pass), Toast.LENGTH_SHORT
                    ).show()
                } else if (confirmForgotPassConfirmPassText!!.isEmpty()) {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        getString(R.string.str_please_enter_new_pass), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        //show password in text
        confirmForgotPassNewPassEyeIcon!!.setOnClickListener {
            confirmForgotPassNewPassText!!.showHidePass(
                confirmForgotPassNewPassEyeIcon
            )
        }
        confirmForgotPassConfirmPassEyeIcon.setOnClickListener {
            confirmForgotPassConfirmPassText!!.showHidePass(
                confirmForgotPassConfirmPassEyeIcon
            )
        }

        //resend code
        confirmForgotPassResendCode!!.setOnClickListener {
            // Resend is blocked while under 60000 ms have passed since mLastClickTime, which is
            // set at screen open and after each resend goes through.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 60000) {
                if (SystemClock.elapsedRealtime() - mLastClickTime == 0L) {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        getString(R.string.str_please_wati_for_60_sec), Toast.LENGTH_SHORT
                    ).show()
                } else{
                    // Remaining seconds use Long integer division: with 15500 ms elapsed, 15500 /
                    // 1000 = 15, so the message shows 60 - 15 = 45.
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        getString(R.string.str_please_wait_for) + " " + (60 - (SystemClock.elapsedRealtime() - mLastClickTime) / 1000) + " "
                                + getString(R.string.str_before_resending), Toast.LENGTH_SHORT
                    ).show()
                }
                Log.e("ApiResult", "Less Than 60")
                // Returns from the click lambda only, leaving the cooldown start unchanged so
                // repeated taps do not extend the wait.
                return@setOnClickListener
            } else {
                Log.e("ApiResult", "Not Less Than 60")
                CommonClass.checkUrls(this@ConfirmForgotPassActivity) {
                    // The cooldown restarts when the request is about to be sent, inside the
                    // checkUrls callback, not when the button is tapped.
                    mLastClickTime = SystemClock.elapsedRealtime()
                    resendCode(userEmail!!)
                }
            }
        }
    }

    //Reset password
    fun updateForgotPassApi(reqHash: String, code: String, newPass: String) {
        showLoader()
        val url: String = CommonClass.appKeysClass!!.forgotPass
        val resultListner = Response.Listener<String> { result ->
            hideLoader()
            try {
                val jsonObject = JSONObject(result)
                val resultCode = jsonObject.getString("code")

                // Non-digit characters are stripped before the number goes to Response_msgs, so a
                // code such as "200 OK" becomes 200.
                Response_msgs.responce(resultCode.replace("[\\D]".toRegex(), "").toInt(), this@ConfirmForgotPassActivity)
                Log.e("ApiResult", resultCode)
                // Success is a substring test on the raw code string, so any code containing 200
                // counts as success.
                if (resultCode.contains("200")) {
                    Log.e("ApiResult", jsonObject.toString())
                    startActivity(Intent(baseContext, SignUpandLogin::class.java))
                    finish()
                } else {
                    // On failure the server's data field is shown as is; a missing data key throws
                    // JSONException, which is only logged.
                    Toast.makeText(
                        this@ConfirmForgotPassActivity, "" + jsonObject.getString("data"),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val errorListner = Response.ErrorListener { error ->
            hideLoader()
            if (error.message != null) {
                Log.e("ApiResult", error.message!!)
            }
            // The error is recognised by its class name in toString, so a NoConnectionError shows
            // the internet message and everything else shows the generic failure.
            if (error.toString().contains("NoConnectionError")) {
                Toast.makeText(
                    this@ConfirmForgotPassActivity, """${resources.getString(R.string.interntPrb)}""",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    this@ConfirmForgotPassActivity, "" + resources.getString(R.string.string_upload_fail),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Volley calls getParams and getHeaders when the request is sent, so the captured
        // arguments are read at that time.
        val request = object : StringRequest(Method.POST, url, resultListner, errorListner) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()


                // The fields are serialised into one JSON object and sent as the single form field
                // raw_data, not as separate form fields.
                val postMap: MutableMap<String, String> = HashMap()
                postMap["req_hash"] = reqHash
                postMap["code"] = code
                postMap["new_password"] = newPass
                postMap["act"] = "validate_code"

                val jsonString = Gson().toJson(postMap)
                params["raw_data"] = jsonString

                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                // Content-Type is set to form-urlencoded to match how getParams is encoded in the
                // request body.
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                // Every request from this screen carries the same User-agent from CommonClass.
                headers["User-agent"] = CommonClass.agentString
                return headers
            }
        }

        val requestQueue = ApiCaller.requestQueue
        // 50000 ms is the initial socket timeout; retries and backoff keep Volley's defaults.
        val socketTimeout = 50000
        val policy: RetryPolicy =
                DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        request.retryPolicy = policy
        // Adding to the shared queue sends the request off the main thread, and Volley runs the
        // listeners on the main thread, so they can update views and show toasts.
        requestQueue.add(request)
    }

    private fun showLoader() {
        loaderDialog?.showDialog()
    }

    private fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    /**
     * Requests a new reset code for the email from the intent, using the same endpoint as the
     * reset but with act gen_req.
     */
    fun resendCode(email: String) {
        showLoader()
        val url: String = "" + CommonClass.appKeysClass!!.forgotPass
        val resultListner = Response.Listener<String> { result ->
            hideLoader()
            try {
                val jsonObject = JSONObject(result)
                val resultCode = jsonObject.getString("code")

                // Same digit-stripping conversion as the reset call, so the numeric code decides
                // which shared response message is shown.
                Response_msgs.responce(resultCode.replace("[\\D]".toRegex(), "").toInt(), this@ConfirmForgotPassActivity)
                if (resultCode.contains("200")) {
                    // The new request hash replaces the field, so the next Change Password tap
                    // validates against the newly sent code rather than the old one.
                    reqHash = jsonObject.getJSONObject("data").getString("req_hash")
                    Toast.makeText(
                        this@ConfirmForgotPassActivity, "" + getString(R.string.checkEmail),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // Any non-200 code is shown as an invalid email, whatever the server's reason.
                    Toast.makeText(
                        this@ConfirmForgotPassActivity, "" + getString(R.string.invalidemail),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val errorListner = Response.ErrorListener { error ->
            hideLoader()
            error.localizedMessage
            // Each Volley error subclass gets its own short toast, and the class-name check below
            // then adds a long toast, so one error can show two messages in a row.
            when (error) {
                is NetworkError -> {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        "Cannot connect to Internet...Please check your connection!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is ServerError -> {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        "The server could not be found. Please try again after some time!!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is AuthFailureError -> {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        "Cannot connect to Internet...Please check your connection!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is ParseError -> {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT
                    ).show()
                }
                is NoConnectionError -> {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        "Cannot connect to Internet...Please check your connection!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is TimeoutError -> {
                    Toast.makeText(
                        this@ConfirmForgotPassActivity,
                        "Connection TimeOut! Please check your internet connection.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            if (error.toString().contains("NoConnectionError")) {
                Toast.makeText(
                    this@ConfirmForgotPassActivity, """${getString(R.string.interntPrb)}""",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // error.message may be null; toString turns it into the text "null" so the log
                // call still gets a string.
                Log.e("forgotPass", error.message.toString())
                Toast.makeText(
                    this@ConfirmForgotPassActivity, "" + resources.getString(R.string.string_upload_fail),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        val request = object : StringRequest(Method.POST, url, resultListner, errorListner) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()


                val postMap: MutableMap<String, String> = HashMap()
                postMap["rp_email"] = email
                // Besides the email, the server gets the platform and client app identifiers from
                // CommonClass and the act that selects code generation.
                postMap["rp_platform"] = CommonClass.android_platform
                postMap["client_app"] = CommonClass.client_app
                postMap["act"] = "gen_req"

                val jsonString = Gson().toJson(postMap)
                params["raw_data"] = jsonString
                Log.e("ApiResult", Gson().toJson(postMap))

                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["User-agent"] = CommonClass.agentString
                return headers
            }
        }

        val requestQueue = ApiCaller.requestQueue
        val socketTimeout = 50000
        val policy: RetryPolicy =
                DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        request.retryPolicy = policy
        requestQueue.add(request)
    }

}
