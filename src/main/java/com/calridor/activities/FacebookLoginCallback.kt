/*
 * Handles the outcome of a Facebook login started from the SignUpandLogin screen. On success it
 * sets the "facebook" preference, then asynchronously requests the user's profile through the
 * Graph API. The profile callback passes the email, name and id to userSocialLoginNew, or logs out
 * with a message when the email or id is missing or the request failed. Cancel and error only show
 * a toast.
 */
package com.calridor.activities

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.calridor.R
import com.calridor.Utills.CommonClass
import org.json.JSONObject

internal class FacebookLoginCallback(val login: SignUpandLogin) : FacebookCallback<LoginResult> {
    override fun onSuccess(loginResult: LoginResult) {
        login.editor.putBoolean("facebook", true)
        Log.e("ApiResult", loginResult.toString())
        login.editor.commit()
        // This lambda runs later, after onSuccess has returned, and it only receives the fields
        // named in the parameters set below, so those must be attached before executeAsync.
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { me: JSONObject, response: GraphResponse ->
            try {
                Log.e("ApiResult", "" + me)
                Log.e("ApiResult", response.toString())
                login.editor.putBoolean("facebook", true)
                login.editor.commit()
                // Sets login.social to 2 before the error check, so it is set even when the
                // profile request fails.
                login.social = 2
                if (response.error == null) {
                    login.editor.putBoolean("facebook", true)
                    login.editor.commit()
                    var name = ""
                    var email = ""
                    var sid = ""
                    try {
                        // optString gives an empty string for an absent key, so a missing
                        // first_name yields a name starting with a space.
                        name = me.optString("first_name") + " " + me.optString("last_name")
                    } catch (e: Exception) {
                    }

                    try {
                        email = me.optString("email")
                    } catch (e: Exception) {
                        email = ""
                    }

                    try {
                        sid = me.optString("id")
                    } catch (e: Exception) {
                        sid = ""
                    }

                    // Both values are required; if the account shares no email, for example
                    // because the email permission was declined, the flow logs out and shows
                    // emailRequired.
                    if (email != "" && sid != "") {
                        login.userSocialLoginNew(email, name, sid, "", CommonClass.fbSocialMedium, 1)
                    } else {
                        LoginManager.getInstance().logOut()
                        Toast.makeText(
                            login,
                            login.resources.getString(R.string.emailRequired),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // The profile could not be read: the Facebook session ends unfinished.
                    LoginManager.getInstance().logOut()
                    // Clears the flag set in onSuccess so the stored preference no longer reports
                    // a Facebook login.
                    login.editor.putBoolean("facebook", false)
                    login.editor.commit()
                    Toast.makeText(login, "Login fail: " + response.error.errorMessage, Toast.LENGTH_SHORT).show()
                }
            } catch (e: IllegalArgumentException) {
                Log.e("ApiResult", "" + me)
                e.printStackTrace()
            }
        }
        val parameters = Bundle()
        // Limits the /me response to these fields; the Graph API returns id anyway, and the sid
        // check relies on that.
        parameters.putString("fields", "last_name,first_name,email")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onCancel() {
        Toast.makeText(login, "Login Canceled", Toast.LENGTH_SHORT).show()
    }

    /**
     * message may be null: it is logged only when present, while the toast concatenates it and
     * then shows the text "null".
     */
    override fun onError(exception: FacebookException) {
        if(exception.message  != null){
            Log.e("ApiResult", exception.message!!)
        }
        Toast.makeText(login, "Login fail: " + exception.message, Toast.LENGTH_SHORT).show()
    }
}
