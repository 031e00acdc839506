/*
 * Saves and reads two strings, under the keys "token" and "api_auth", through the static Prefs
 * store. Both getters return an empty string when the key is unset.
 */
package quavanix.api

import android.content.Context
import com.pixplicity.easyprefs.library.Prefs

class Preferences (var context:Context)  {

    /**
     * This is an ordinary method, not a constructor, so Prefs is configured only when it is called
     * explicitly.
     */
    fun Preferences() {
        Prefs.Builder()
            .setContext(context)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(context.packageName)
            .setUseDefaultSharedPreference(true)
            .build()

    }

    fun setAuthToken(token: String) {
        Prefs.putString("token", token)
    }

    fun setAPIAUth(api_auth: String) {
        Prefs.putString("api_auth", api_auth)
    }

    fun getAuthToken(): String {
        return Prefs.getString("token", "")
    }

    fun getAPIAuth(): String {
        return Prefs.getString("api_auth", "")
    }
}
