/*
 * Processes the server's reply to an email login on the SignUpandLogin screen. After closing the
 * progress dialog, it parses the JSON and reports the numeric code through Response_msgs. On a 200
 * code it routes by the number of accounts in data: a single account with old_user 0 is saved and
 * opens NavDrawerNDMain, any other single account goes to callShiftUserApi, and several accounts
 * open ShowMultiAccountsActivity. Code 313 offers to resend the verification code, and other codes
 * show data as a toast.
 */
package com.calridor.activities

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.android.volley.Response
import com.calridor.Model.User
import com.calridor.Preferences.SharedPrefManager
import com.calridor.R
import com.calridor.Utills.CommonClass
import com.calridor.Utills.Response_msgs
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

/**
 * md5HashString is only forwarded to callShiftUserApi, and email is only used for the 313 resend.
 */
internal class UserLoginResponseListener(var login: SignUpandLogin,
                                            var md5HashString: String,
                                            var email: String) : Response.Listener<String> {

    override
    fun onResponse(response: String) {

        try {
            // The dialog is dismissed before parsing, so it closes on every response, including
            // ones that later fail to parse.
            if (login.dialog.isShowing) {
                login.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }


        var jsonObj: JSONObject? = null
        try {

            jsonObj = JSONObject(response)
            // Strips every non-digit, so "ERR313" becomes "313"; if no digits remain, toInt throws
            // NumberFormatException, which the JSONException handler below does not catch.
            var code = (jsonObj!!.getString("code").replace("[\\D]".toRegex(), ""))

            Response_msgs.responce(code.toInt(), login)
            Log.e("ApiResult", jsonObj!!.getString("code"))
            // Matched with contains on the raw string, so the code need not be exactly "200".
            if (jsonObj!!.getString("code").contains("200")) {
                var arr = jsonObj!!.getJSONArray("data")
                Log.e("ApiResult", arr.length().toString())
                // Only exactly one entry takes this branch; an empty data array falls to the else
                // branch and opens the account list with no users.
                if (arr.length() == 1) {
                    Log.e("ApiResult", "A1")
                    val jObj = arr.getJSONObject(0)
                    Log.e("ApiResult", "A2")
                    Log.e("ApiResult", jObj.toString())
                    val old_user = jObj.getInt("old_user")
                    val jData = jObj.getJSONObject("userData")
                    // With old_user 0 the userData is stored directly; any other value is parsed
                    // as multi-user data with remaining_queries and passed to callShiftUserApi
                    // with md5HashString and three empty strings.
                    if (old_user == 0) {
                        Log.e("ApiResult", "A")
                        val user = User()
                        user.initializeBySingleUserDataObject(jData)
                        Log.e("ApiResult", "B")
                        SharedPrefManager.getInstance(login.applicationContext).userLogin(user)
                        Log.e("ApiResult", "C")
                        val mainIntent = Intent(login.baseContext, NavDrawerNDMain::class.java)
                        login.startActivity(mainIntent)
                        login.finish()
                    } else {
                        val user = User()
                        user.initializeByMultiUserData(jData)
                        user.remaining_queries = jObj.getJSONObject("QueriesDetail").getInt("remaining_queries").toString()
                        login.callShiftUserApi(user, md5HashString, "", "", "")
                    }

                } else {
                    // Each entry must contain userData and QueriesDetail.remaining_queries; a
                    // missing key throws JSONException, and no screen is opened.
                    val uAry: ArrayList<User>? = ArrayList()
                    for (i in 0..arr.length() - 1) {
                        val jObj = arr.getJSONObject(i)
                        val jData = jObj.getJSONObject("userData")
                        val user = User()
                        user.initializeByMultiUserData(jData)
                        user.remaining_queries = jObj.getJSONObject("QueriesDetail").getInt("remaining_queries").toString()
                        uAry!!.add(user)
                    }
                    val mainIntent = Intent(login.baseContext, ShowMultiAccountsActivity::class.java)
                    mainIntent.putExtra(CommonClass.constSocialMedium, "")
                    // The list travels as a Serializable extra, so User must be serializable for
                    // the intent to be delivered.
                    mainIntent.putExtra(CommonClass.constUserArray, uAry  as Serializable)
                    login.startActivity(mainIntent)
                    login.finish()
                }

            } else {
                val status = jsonObj!!.getString("code")
                // Code 313 opens a prompt whose send button closes the login dialog and resends
                // the code to the email given to this listener.
                if (status.contains("313")) {
                    AlertDialog.Builder(login)
                        .setTitle(R.string.str_email_verification)
                        .setMessage(R.string.str_resend_otp)
                        .setPositiveButton(R.string.STR_SEND
                        ) { dialog, which ->

                            login.dialog.dismiss()
                            login.resendVerificationCode(email)


                        }.setNegativeButton(R.string.strCancel
                    ) { dialog, which ->
                        login.dialog.dismiss()


                    }.setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                } else{
                    // For any other code, data is read as a string; if it is absent, getString
                    // throws and the JSONException is only logged.
                    Toast.makeText(
                        login,
                        """${jsonObj!!.getString("data")}""",
                        Toast.LENGTH_LONG
                    ).show()

                }
            }
        } catch (e: JSONException) {
            // Malformed JSON or a missing key ends here; the error is logged and nothing is shown
            // to the user beyond what already appeared.
            if(e.message  != null){
                Log.e("ApiResult", e.message!!)
            }
            e.printStackTrace()
        }
    }
}
