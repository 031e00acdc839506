/*
 * Screen where a user submits an emailed activation code, and can ask for a new one. Both buttons
 * read the email from CommonClass.user and run their request inside CommonClass.checkUrls. Each
 * request is a form-encoded POST on the shared ApiCaller.requestQueue, and every reply or error
 * hides the loader that was shown before sending. If activation replies with code 122,
 * callActivateUserApi chains into resendActivationCode using the regenerate endpoint. Resend taps
 * are throttled against mLastClickTime.
 */
package com.calridor.activities

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.calridor.R
import com.calridor.Utills.ApiCaller
import com.calridor.Utills.CommonClass
import com.calridor.Utills.LoaderDialog
import com.calridor.Utills.Response_msgs

import org.json.JSONException
import org.json.JSONObject

class  VerifyAccountScreen : AppCompatActivity() {

    private var loaderDialog: LoaderDialog? = null
    /**
     * Set in onCreate as well as on each accepted resend, so resending is blocked for the first 60
     * seconds after the screen opens.
     */
    private var mLastClickTime: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_account_screen)

        loaderDialog=LoaderDialog(this)
        mLastClickTime=SystemClock.elapsedRealtime()

        findViewById<Button>(R.id.verifyAccountVerifyButton).setOnClickListener {
            // A blank or whitespace-only code sends nothing and only shows a toast.
            if(findViewById<EditText>(R.id.verifyAccountActivationCode).text.toString().trim().length > 0){
                CommonClass.checkUrls(this@VerifyAccountScreen) {
                    // If there is no user or email, the tap does nothing: no request, loader or
                    // message.
                    CommonClass.user?.email?.let { email ->
                        callActivateUserApi(email, findViewById<EditText>(R.id.verifyAccountActivationCode).text.toString().trim())
                    }
                }
            }else{
                Toast.makeText(this, getString(R.string.str_please_enter_verification_code), Toast.LENGTH_SHORT).show()
            }
        }

        // Resending is allowed at most once every 60 seconds
        findViewById<TextView>(R.id.verifyAccountResendCode).setOnClickListener {

            // elapsedRealtime counts from boot and ignores wall-clock changes, so changing the
            // device time cannot shorten the cooldown.
            if ((SystemClock.elapsedRealtime()- mLastClickTime) < 60000) {
                // A gap of exactly 0 ms gets the fixed 60-second message instead of a computed
                // countdown.
                if (SystemClock.elapsedRealtime() - mLastClickTime == 0.toLong()) {
                    Toast.makeText(this, getString(R.string.str_please_wati_for_60_sec), Toast.LENGTH_SHORT).show()
                }else{
                    // The countdown uses integer seconds. For example, 12,500 ms elapsed gives
                    // 12,500 / 1000 = 12, so the message says 48. At 59,999 ms it says 1.
                    Toast.makeText(this,getString(R.string.str_please_wait_for)+" "+(60-((SystemClock.elapsedRealtime() - mLastClickTime) / 1000)).toString()+" "+getString(R.string.str_before_resending), Toast.LENGTH_SHORT).show()
                }
            }else{
                // The timestamp is stored before the request goes out, so a resend that fails
                // still starts a new 60-second wait.
                mLastClickTime = SystemClock.elapsedRealtime()
                CommonClass.checkUrls(this@VerifyAccountScreen) {
                    CommonClass.user?.email?.let { email ->
                        resendActivationCode(email, false)
                    }
                }
            }
        }
    }


    fun callActivateUserApi(email: String, activationCode: String) {
        showLoader()
        // Requires CommonClass.appKeysClass to be loaded already, or the !! throws.
        val urlsClass = CommonClass.appKeysClass!!
        val url = urlsClass.activateUser

        val responseListener =
            Response.Listener<String> { response ->
                hideLoader()
                try {


                    val jsonObj = JSONObject(response)

                    Log.e("ApiResult", "response: $response")

                    // Keeps only the digits of the code string, so "E122" becomes 122 and "200"
                    // stays 200.
                    val responseCode = jsonObj.getString("code").replace("[\\D]".toRegex(), "").toInt()

                    // Called with the numeric code on every parsed reply, before the branch below
                    // decides what comes next.
                    Response_msgs.responce(responseCode, this)


                    // Tests the raw code string with a substring match, not the parsed number.
                    if (jsonObj.getString("code").contains("200")) {
                        // Finishing this activity removes it from the back stack once the account
                        // is activated.
                        startActivity(Intent(baseContext, SignUpandLogin::class.java))
                        finish()
                    } else {
                        if (jsonObj.getString("code").contains("122")) {
                            // Code 122 triggers regeneration. The loader hidden at the top of this
                            // listener is shown again by resendActivationCode.
                            resendActivationCode(email, true)
                        } else {
                            // Any other code shows the server's "data" field as it is.
                            Toast.makeText(this, "" + jsonObj.getString("data"), Toast.LENGTH_LONG).show()
                        }
                    }

                } catch (e: JSONException) {
                    Toast.makeText(this, "" + resources.getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }

            }
        // Network failures are told apart from other errors by matching the error's text, not its
        // type.
        val errorListener = Response.ErrorListener { error ->
            hideLoader()
            Log.e("ApiResult", "error $error")
            if(error.toString().contains("NoConnectionError")){
                Toast.makeText(this, "" + resources.getString(R.string.interntPrb), Toast.LENGTH_LONG).show()
            }else {
                Toast.makeText(this, "" + resources.getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show()
            }
        }

        val requestQueue: RequestQueue
        val postRequest = object : StringRequest(
            Method.POST, url,
            responseListener, errorListener
        ) {
            // Volley form-encodes this map as the request body. It holds one field, raw_data,
            // whose value is the JSON of li_email and activation_code.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                val requestdataObject = HashMap<String, String>()
                requestdataObject["li_email"] = email
                requestdataObject["activation_code"] = activationCode

                val requestdataFinalVal = Gson().toJson(requestdataObject)
                params["raw_data"] = requestdataFinalVal

                return params
            }

            // Sets Content-Type to match the form-encoded params and sends the app's agent string.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["User-agent"] = CommonClass.agentString
                return headers
            }
        }
        requestQueue = ApiCaller.requestQueue
        // Gives a 50,000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        postRequest.retryPolicy = DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(postRequest)
    }


    /**
     * Calls the resend endpoint by default. With fromActivationFailure set, it calls the
     * regenerate endpoint instead.
     */
    fun resendActivationCode(email: String, fromActivationFailure: Boolean = false) {
        showLoader()
        val urlsClass = CommonClass.appKeysClass!!
        var url = urlsClass.resendActivationCode

        if(fromActivationFailure){
            url = CommonClass.appKeysClass!!.regenerateActivationCode
        }

        val responseListener =
            Response.Listener<String> { response ->
                hideLoader()
                try {

                    val jsonObj = JSONObject(response)

                    Log.e("ApiResult", "response: $response")

                    // var, because a successful regeneration replaces the parsed code below.
                    var responseCode = jsonObj.getString("code").replace("[\\D]".toRegex(), "").toInt()

                    if(jsonObj.getString("code").contains("200")){

                        if(fromActivationFailure){
                            // A successful regeneration is reported to Response_msgs as 122, not
                            // 200, so its message is chosen by the 122 case.
                            responseCode = 122
                        }
                        Response_msgs.responce(responseCode, this)

                    }else{

                        // On failure, the code goes to Response_msgs and the server's "data" text
                        // is also shown as a toast.
                        Response_msgs.responce(responseCode, this)
                        Toast.makeText(this, "" + jsonObj.getString("data"), Toast.LENGTH_LONG).show()
                    }

                } catch (e: JSONException) {
                    Toast.makeText(this, "" + resources.getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }

            }
        val errorListener = Response.ErrorListener { error ->
            hideLoader()
            Log.e("ApiResult", "error: $error")
            if(error.toString().contains("NoConnectionError")){
                Toast.makeText(this, "" + resources.getString(R.string.interntPrb), Toast.LENGTH_LONG).show()
            }else{
                Toast.makeText(this, "" + resources.getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show()
            }
        }

        val requestQueue: RequestQueue

        val postRequest = object : StringRequest(
            Method.POST, url,
            responseListener, errorListener
        ) {
            // Same raw_data wrapping as activation, but carrying only li_email.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                val requestdataObject = HashMap<String, String>()
                requestdataObject["li_email"] = email
                val requestdataFinalVal = Gson().toJson(requestdataObject)
                params["raw_data"] = requestdataFinalVal

                // Logs the JSON payload, which includes the email, at error level.
                Log.e("ApiResult", Gson().toJson(requestdataObject))

                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["User-agent"] = CommonClass.agentString
                return headers
            }
        }
        requestQueue = ApiCaller.requestQueue
        postRequest.retryPolicy = DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(postRequest)
    }

    /**
     * The safe call covers loaderDialog being null. It is only assigned in onCreate.
     */
    private fun showLoader() {
        loaderDialog?.showDialog()
    }

    /**
     * Called first in every reply and error listener, so each request that finishes closes the
     * loader it opened.
     */
    private fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

}
