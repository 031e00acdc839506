/*
 * Reads and writes string and boolean values in the private SharedPreferences file
 * "plagiarism_checker", opened through App.context on every call. Writes use apply, so they are
 * saved asynchronously but can be read back at once through the same preferences. Pro status is
 * kept as a string under "proUser" and read back by userProOrNot.
 */
package com.calridor.Utills

import android.content.Context
import android.content.SharedPreferences

import kotlin.jvm.JvmStatic

object PreferenceUtils {
    @JvmStatic
    fun setUserProValues(proUser: String?) {
        // proUser.toString() turns a null argument into the text "null", which is stored as is.
        setSharedPreferences("proUser",proUser.toString())
    }

    @JvmStatic
    fun setSharedPreferences(keyShare: String, values: String?) {
        // App.context!! throws if the app context is null; getSharedPreferencesBoolean is the only
        // method here that handles a null context.
        val sharedPreferences =
            App.context!!.getSharedPreferences("plagiarism_checker", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(keyShare, values.toString())
        editor.apply()
    }

    @JvmStatic
    fun getSharedPreferences(keyShare: String): String {
        val sharedPreferences =
            App.context!!.getSharedPreferences("plagiarism_checker", Context.MODE_PRIVATE)
        // A missing key reads as "0", the value userProOrNot treats as not pro.
        return sharedPreferences.getString(keyShare, "0").toString()
    }

    /**
     * True for any stored value other than "0"; an unset key gives "0" and so false.
     */
    @JvmStatic
    val userProOrNot: Boolean
        get() = getSharedPreferences("proUser") != "0"

    @JvmStatic
    fun setSharedPreferencesBoolean(keyShare: String, value: Boolean = true) {
        val sharedPreferences =
            App.context!!.getSharedPreferences("plagiarism_checker", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean(keyShare, value)
        editor.apply()
    }

    @JvmStatic
    fun getSharedPreferencesBoolean(keyShare: String): Boolean {
        val appInstance = App.context
        val sharedPreferences: SharedPreferences? =
            appInstance?.getSharedPreferences("plagiarism_checker", Context.MODE_PRIVATE)
        // Defaults to true both when the key is missing and when App.context is null.
        return sharedPreferences?.getBoolean(keyShare, true) ?: true
    }

    @JvmStatic
    fun getStringPreferences(keyShare: String): String? {
        val sharedPreferences =
            App.context!!.getSharedPreferences("plagiarism_checker", Context.MODE_PRIVATE)
        // Unlike getSharedPreferences, a missing key reads as an empty string here.
        return sharedPreferences.getString(keyShare, "")
    }

    @JvmStatic
    fun setStringPreferences(keyShare: String, values: String) {
        val sharedPreferences =
            App.context!!.getSharedPreferences("plagiarism_checker", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString(keyShare, values)
        editor.apply()
    }

}
