/*
 * Reads and writes single typed values in the app's default SharedPreferences. Each getter returns
 * the stored value, or the caller's fallback when the key is missing. Each put or remove opens its
 * own editor and calls apply(), so the change shows in memory at once and is written to disk in
 * the background.
 */
package com.calridor.Utills

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class TinyDb(context: Context) {
    private var preferences: SharedPreferences

    init {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return preferences.getInt(key, defaultValue)
    }

    fun getString(key: String, value: String): String? {
        return preferences.getString(key, value)
    }

    fun getFloat(key: String, value: Float): Float {
        return preferences.getFloat(key, value)
    }

    fun getBoolean(keyResID: String, defaultValue: Boolean = false): Boolean {
        return preferences.getBoolean(keyResID, defaultValue)
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }


    companion object {
        /**
         * Builds a new wrapper on every call rather than caching one.
         */
        @JvmStatic
        fun getInstance(context: Context) = TinyDb(context)
    }
}
