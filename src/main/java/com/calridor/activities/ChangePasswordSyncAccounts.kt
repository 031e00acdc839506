/*
 * Lets a user either set a new password or skip that step, then posts the user's details to the
 * shift-user endpoint. onCreate reads a User and optional social sign-in extras from the launching
 * Intent, and both buttons lead to callShiftUserApi. Skipping passes an empty password; changing
 * it passes the MD5 digest of the typed text. callShiftUserApi shows the loader and sends a Volley
 * POST; on success it stores the returned user and opens ConfirmationScreenSyncAccounts, otherwise
 * it shows the server's message. The loader dialog is created in onCreate, before any request, and
 * both response listeners hide it.
 */
package com.calridor.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.calridor.KotlinExtensions.isEmpty
import com.calridor.KotlinExtensions.isNotEmpty
import com.calridor.KotlinExtensions.isValidPassword
import com.calridor.KotlinExtensions.showHidePass
import com.calridor.Model.User
import com.calridor.Preferences.SharedPrefManager
import com.calridor.R
import com.calridor.R.string
import com.calridor.Utills.ApiCaller
import com.calridor.Utills.CommonClass
import com.calridor.Utills.LoaderDialog
import com.calridor.Utills.Response_msgs

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_change_password_sync_accounts.*

import org.json.JSONException
import org.json.JSONObject

class ChangePasswordSyncAccounts : AppCompatActivity() {


    /**
     * Assigned from the Intent in onCreate, before any click handler can run; because it is
     * lateinit, reading it earlier throws.
     */
    lateinit var user: User
    /**
     * Nullable, so showLoader and hideLoader do nothing until onCreate assigns it.
     */
    var loaderDialog: LoaderDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password_sync_accounts)

        loaderDialog = LoaderDialog(this)



        // The cast throws if the extra is absent or is not a User.
        user = intent.getSerializableExtra(CommonClass.constUserObject) as User
        // The !! below throws if this extra is missing. An empty string means a plain account, so
        // socialKey and socialUserName stay empty. Only a non-empty value reads the two social
        // extras, which must then be present.
        var socialMedium =intent.getStringExtra(CommonClass.constSocialMedium)
        var socialKey=""
        var socialUserName =""
        if(socialMedium!!.isNotEmpty()){
              socialKey =intent.getStringExtra(CommonClass.constSocialKey)!!
              socialUserName =intent.getStringExtra(CommonClass.constSocialUserName)!!

        }


        // Skip sends an empty password, so getParams leaves out li_password.
        changePassSyncAccountsSkip.setOnClickListener {
            // The request is issued only from inside the CommonClass.checkUrls callback.
            CommonClass.checkUrls(this) {
                if (socialMedium!!.isEmpty()) {
                    callShiftUserApi(user, "")
                }else {
                    callShiftUserApi(user, "",socialKey, socialUserName,socialMedium)
                }


            }
        }


        changePassSyncAccountsChangePassword.setOnClickListener()
        {
            // Both fields are trimmed and written back, so " abc1 " becomes "abc1" before the
            // comparison and the hashing.
            changePassSyncAccountsNewPassText.setText(changePassSyncAccountsNewPassText.text.toString().trim())
            changePassSyncAccountsConfirmPassText.setText(changePassSyncAccountsConfirmPassText.text.toString().trim())
            // Proceeds only when the fields match, are non-empty and pass isValidPassword.
            if (changePassSyncAccountsNewPassText.text.toString() == changePassSyncAccountsConfirmPassText.text.toString() && changePassSyncAccountsNewPassText.isNotEmpty() && changePassSyncAccountsNewPassText.isValidPassword()) {
                CommonClass.checkUrls(this) {
                    if (socialMedium!!.isEmpty()) {
                        callShiftUserApi(user, CommonClass.md5(changePassSyncAccountsNewPassText!!.text.toString()))
                    }else {
                        callShiftUserApi(user, CommonClass.md5(changePassSyncAccountsNewPassText!!.text.toString()),socialKey, socialUserName,socialMedium)
                    }
                }

            } else {
                // Shows the message for the first failed check, tested in this order: mismatch,
                // then validity, then emptiness.
                if (changePassSyncAccountsNewPassText.text.toString() != changePassSyncAccountsConfirmPassText.text.toString()) {
                    Toast.makeText(this, getString(string.str_both_passwords_are_not_same), LENGTH_SHORT).show()
                } else if (!changePassSyncAccountsNewPassText.isValidPassword()) {
                    Toast.makeText(this, getString(string.str_please_enter_a_valid_password), LENGTH_SHORT).show()
                } else if (changePassSyncAccountsNewPassText.isEmpty()) {
                    Toast.makeText(this, getString(string.str_please_enter_new_pass), LENGTH_SHORT).show()
                } else if (changePassSyncAccountsConfirmPassText.isEmpty()) {
                    Toast.makeText(this, getString(string.str_please_enter_new_pass), LENGTH_SHORT).show()
                }
            }
        }

        // Each eye icon toggles the visibility of its own field through showHidePass.
        changePassSyncAccountsNewPassEyeIcon?.setOnClickListener(){
            changePassSyncAccountsNewPassText.showHidePass(changePassSyncAccountsNewPassEyeIcon!!)
        }

        changePassSyncAccountsConfirmPassEyeIcon?.setOnClickListener(){
            changePassSyncAccountsConfirmPassText.showHidePass(changePassSyncAccountsConfirmPassEyeIcon)
        }

    }

    /**
     * The empty defaults make a plain call. A non-empty socialMedium adds the platform, social
     * username and social key to the payload.
     */
    fun callShiftUserApi(user: User, password: String, socialKey :String = "", socialUsername: String = "", socialMedium: String = "") {
        showLoader()
        val method = Request.Method.POST
        // The !! throws if CommonClass.appKeysClass has not been set.
        val shiftUserUrl = CommonClass.appKeysClass!!.shiftUser
        val stringRequest = object : StringRequest(method, shiftUserUrl, Response.Listener<String> { response ->

            hideLoader()
            val jsonObject: JSONObject
            try {
                jsonObject = JSONObject(response)
                val responseCode = jsonObject.getString("code")
                // Non-digit characters are stripped before parsing, so a code of "RC-200" gives
                // 200, which is passed to Response_msgs.responce.
                val rcode = Integer.parseInt(responseCode.replace(Regex("[\\D]"), ""))
                Response_msgs.responce(rcode, this)
                Log.e("ApiResult", responseCode)
                // Success is decided by the substring "200" in the raw code string, not by the
                // parsed number.
                if (jsonObject.getString("code").contains("200")) {


                    val dataObj = jsonObject.getJSONObject("data")
                    Log.e("ApiResult", dataObj.toString())
                    val userDataObj = dataObj.getJSONObject("userData")
                    val userObj = User()
                    Log.e("ApiResult", "A1")
                    userObj.initializeBySingleUserDataObject(userDataObj)
                    Log.e("ApiResult", "A2")
                    //saving the user in shared preferences
                    SharedPrefManager.getInstance(applicationContext).userLogin(userObj)
                    // Built from baseContext and started before finish, so the confirmation screen
                    // replaces this one.
                    val intent = Intent(baseContext, ConfirmationScreenSyncAccounts::class.java)
                    // The user sent on carries the remaining_queries value of the user this screen
                    // received.
                    userObj.remaining_queries = user.remaining_queries
                    Log.e("ApiResult", "A3")
                    intent.putExtra(CommonClass.constUserObject, userObj as Serializable)
                    Log.e("ApiResult", Gson().toJson(userObj))
                    startActivity(intent)
                    finish()
                } else {
                    // On failure, the server's data field is shown as the message.
                    val data = jsonObject.getString("data")
                    Toast.makeText(this, "" + data, LENGTH_LONG).show()

                }
            } catch (e: JSONException) {
                // Malformed JSON is only printed; the loader has already been hidden above.
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            hideLoader()
            if (error.message != null) {
                Log.e("ApiResult", error.message!!)
            }

            // Errors are classified by the text of error.toString(): a connection failure gets the
            // internet message, and anything else gets the upload-failed message.
            if (error.toString().contains("NoConnectionError")) {
                Toast.makeText(this@ChangePasswordSyncAccounts, "" + resources.getString(string.interntPrb), LENGTH_LONG).show()
            } else {
                Toast.makeText(this@ChangePasswordSyncAccounts, "" + resources.getString(string.string_upload_fail), LENGTH_LONG).show()

            }
        }) {

            /**
             * passing some parameters
             */
            override fun getParams(): MutableMap<String, String> {
                    // The whole payload is serialized to JSON and sent as the single form field
                    // raw_data.
                    val paramsKeyRawData = "raw_data"
                    val params: MutableMap<String, String> = HashMap()
                    val rawDataObject: MutableMap<String, String> = HashMap()
                    rawDataObject["req_hash"] = user.reqHash
                    rawDataObject["li_email"] = user.email
                    // li_password is added only when a hash was passed, so a skip omits the key
                    // entirely.
                    if (password.isNotEmpty()) {
                        rawDataObject["li_password"] = password
                    }
                    rawDataObject["token"] = user.token

                    rawDataObject["client_app"] = CommonClass.client_app

                    // These keys are added only for a social sign-in.
                    if(socialMedium.isNotEmpty()) {
                        rawDataObject["client_app"] = CommonClass.client_app
                        rawDataObject["su_platform"] = CommonClass.android_platform
                        rawDataObject["social_username"] =socialUsername
                        rawDataObject["social_key"] = socialKey
                    }




                    //pass json as raw data..
                    val rawData = Gson().toJson(rawDataObject)
                    //set to params
                    params[paramsKeyRawData] = rawData
                    Log.e("ApiResult", Gson().toJson(rawDataObject))
                    return params
                }

            // The form-encoded Content-Type matches how Volley encodes the map from getParams.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["User-agent"] = CommonClass.agentString
                return headers
            }
        }


        val requestQueue = ApiCaller.requestQueue
        // Allows a 50000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // Uses the shared ApiCaller queue; Volley delivers both listeners on the main thread, so
        // they can show toasts and start activities.
        requestQueue.add(stringRequest)
    }

    private fun showLoader() {
        // Safe-call, so it does nothing if the dialog was never created.
        loaderDialog?.showDialog()
    }

    private fun hideLoader() {

        // Called at the start of both listeners, so the dialog closes whatever the outcome.
        loaderDialog?.dismissDialog()
    }
}
