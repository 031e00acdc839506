/*
 * Turns the server's reply to a social-media login into navigation away from the login screen. It
 * closes the progress dialog, parses the JSON reply and hands the numeric code to Response_msgs
 * before branching on the code. A success with one account either logs the user in and opens
 * NavDrawerNDMain or passes the user to login.callShiftUserApi. Several accounts go to
 * ShowMultiAccountsActivity along with the social credentials. Code 313 offers to resend
 * verification; other codes show the data field as a toast.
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
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

/**
 * socialMedium, userName and socialKey are kept so that the shift-user call, the multi-account
 * intent and the dialog click listeners can reuse them.
 */
internal class SocialLoginResponseListener(
    val login: SignUpandLogin,
    val socialMedium: String,
    val userName: String,
    val socialKey: String,
    val email: String
) : Response.Listener<String> {
    override fun onResponse(response: String) {
        try {
            // Dismissing a dialog whose window is no longer attached throws
            // IllegalArgumentException, which is only printed so that parsing still runs.
            if (login.dialog.isShowing) {
                login.dialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        try {
            Log.e("ApiResult", response)
            val jsonObject = JSONObject(response)
            // Every non-digit is stripped before parsing, so a code of "HTTP_200" becomes 200.
            val code = jsonObject.getString("code").replace("[\\D]".toRegex(), "").toInt()
            Response_msgs.responce(code, login)
            Log.e("ApiResult", jsonObject.getString("code"))
            // This tests for a substring in the raw code text rather than comparing the parsed
            // number, so any code string containing "200" takes the success path.
            if (jsonObject.getString("code").contains("200") == true) {
                val array = jsonObject.getJSONArray("data")
                Log.e("ApiResult", array.length().toString())
                Log.e("ApiResult", array.toString())
                // An empty array falls to the else branch, where the loop adds no users and an
                // empty list is still sent to the multi-account screen.
                if (array.length() == 1) {
                    Log.e("ApiResult", "A1")
                    val obj = array.getJSONObject(0)
                    Log.e("ApiResult", "A2")
                    Log.e("ApiResult", obj.toString())
                    val isOldUser = obj.getInt("old_user")
                    val userObject = obj.getJSONObject("userData")
                    // When old_user is 0, the user is saved through SharedPrefManager and the main
                    // screen opens; any other value sends the user to the shift call instead.
                    if (isOldUser == 0) {
                        Log.e("ApiResult", "A")
                        val user = User()
                        user.initializeBySingleUserDataObject(userObject)
                        Log.e("ApiResult", "B")
                        SharedPrefManager.getInstance(login.applicationContext).userLogin(user)
                        Log.e("ApiResult", "C")
                        val intent = Intent(login.baseContext, NavDrawerNDMain::class.java)
                        login.startActivity(intent)
                        login.finish()
                    } else {
                        val user = User()
                        user.initializeByMultiUserData(userObject)
                        // remaining_queries is read as an int and stored as text.
                        user.remaining_queries = obj.getJSONObject("QueriesDetail")
                            .getInt("remaining_queries").toString()
                        login.callShiftUserApi(user, "", socialMedium, userName, socialKey)
                    }
                } else {
                    val allUsers = ArrayList<User>()
                    for (userIndex in 0 until array.length()) {
                        val obj = array.getJSONObject(userIndex)
                        val userObject = obj.getJSONObject("userData")
                        val user = User()
                        user.initializeByMultiUserData(userObject)
                        user.remaining_queries = obj.getJSONObject("QueriesDetail")
                            .getInt("remaining_queries").toString()
                        allUsers.add(user)
                    }
                    val intent = Intent(login.baseContext, ShowMultiAccountsActivity::class.java)
                    // ArrayList is Serializable, but the extra can only be written if every User
                    // in it can be serialized too.
                    intent.putExtra(CommonClass.constUserArray, allUsers as Serializable)
                    intent.putExtra(CommonClass.constSocialMedium, socialMedium)
                    intent.putExtra(CommonClass.constSocialKey, socialKey)
                    intent.putExtra(CommonClass.constSocialUserName, userName)
                    login.startActivity(intent)
                    // Finishing here removes the login screen from the back stack.
                    login.finish()
                }
            } else {
                // The dialog's listeners receive this instance so they can reach login and the
                // stored credentials.
                if (jsonObject.getString("code").contains("313") == true) {
                    val builder = AlertDialog.Builder(login)
                    builder.setTitle(R.string.str_email_verification)
                        .setMessage(R.string.str_resend_otp)
                        .setPositiveButton(R.string.STR_SEND,ResendVerificationClickListener(this))
                        .setNegativeButton(R.string.strCancel,DismissDialogClickListener(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                } else {
                    Toast.makeText(login, "" + jsonObject.getString("data"), Toast.LENGTH_LONG)
                        .show()
                }
            }
        } catch (e: JSONException) {
            // Log.e needs a non-null message, so a null one is skipped.
            if (e.message != null) {
                Log.e("ApiResult", e.message!!)
            }
            e.printStackTrace()
        }
    }
}
