/*
 * Initializes Firebase, starts a fetch-and-activate of remote config, and on success copies its
 * values into static fields on CommonClass and into RetroClient.ROOT_URL, then decides whether an
 * update prompt should be shown. The owner learns the work is over through
 * RemoteConfigCallBack.remoteConfigInitialized, which fires after a failed fetch, after updateUI
 * finishes, or after updateUI throws. getString and getLong read whatever config is currently
 * active, and return null only if the instance was never set.
 */
package com.calridor.Utills

import android.content.Context
import android.util.Log

import quavanix.api.RetroClient

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.calridor.customViews.UpdateDialog

import org.json.JSONArray
import org.json.JSONObject

class FirebaseRemoteConfigUtils(
    var context: Context,
    private var callback: RemoteConfigCallBack?
) {
    private var firebaseRemoteConfig: FirebaseRemoteConfig? = null
    fun getString(key: String): String? {
        return firebaseRemoteConfig?.getString(key)
    }

    fun getLong(key: String): Long? {
        return firebaseRemoteConfig?.getLong(key)
    }

    /**
     * Runs on construction, so building this object starts the network fetch; the listener fires
     * later, when the task completes.
     */
    init {
        FirebaseApp.initializeApp(context);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(1000).build()
        firebaseRemoteConfig?.setConfigSettingsAsync(configSettings)
        // A failed task reaches the else branch, which reports it once.
        firebaseRemoteConfig?.fetchAndActivate()!!
            .addOnCompleteListener(OnCompleteListener<Boolean?> { task ->
                if (task.isSuccessful) {
                    firebaseRemoteConfig?.let { updateUI(it) }
                } else {
                    callback?.remoteConfigInitialized()
                }
            })
    }

    private fun updateUI(mFirebaseRemoteConfig: FirebaseRemoteConfig) {
        try {
            // Fields below are assigned in order, so an exception partway through leaves earlier
            // fields updated and later ones at their previous values.
            CommonClass.activeFreeTrialWordsAssignmentOnSgnUp = (
                mFirebaseRemoteConfig.getLong("freeTrialWordsAssign").toInt()
            )
            CommonClass.cacheKey = mFirebaseRemoteConfig.getString("cacheKey")

            CommonClass.premiumCountry = (
                mFirebaseRemoteConfig.getBoolean("premiumCountrySub")
            )

            Log.e("premiumCountry", CommonClass.premiumCountry.toString())
            // The key name itself comes from CommonClass.appKeys; the value must be JSON that Gson
            // can map into UrlsUtil, otherwise the catch below takes over.
            val dataFromRemote = mFirebaseRemoteConfig.getString(CommonClass.appKeys)
            val jsonElement = JsonParser().parse(dataFromRemote)
            Log.e("FirebaseRemote", " C " + jsonElement)
            val mUrlsUtil = Gson().fromJson(jsonElement, UrlsUtil::class.java)
            Log.e("FirebaseRemote", " B " + Gson().toJson(mUrlsUtil))
            CommonClass.appKeysClass = mUrlsUtil
            Log.e("FirebaseRemote", " A " + CommonClass.appKeysClass!!.pdfExtract)
            RetroClient.ROOT_URL = CommonClass.appKeysClass!!.pdfExtract

            // The "update" value must be a JSON object; a missing key such as showUpdate, less or
            // equal makes JSONObject throw, which lands in the catch.
            val updateConfig = JSONObject(mFirebaseRemoteConfig.getString("update"))
            if (updateConfig.getBoolean("showUpdate")) {
                var isUpdate = false
                // Example: less = 130 gives 127 < 130, so an update is due; with less = 120 and
                // equal = [125, 127], the loop matches at index 1 instead.
                val less: Int = updateConfig.getInt("less")
                // 127 is the version code of this build
                if (127 < less) {
                    isUpdate = true
                } else {
                    val jsonArray: JSONArray = updateConfig.getJSONArray("equal")
                    val length: Int = jsonArray.length()
                    var index = 0;
                    while(index < length){
                        if (jsonArray.getInt(index) == 127) {
                            isUpdate = true
                            break
                        }
                        index++
                    }

                }
                if (isUpdate) {
                    // An updateType other than normal or force leaves CommonClass.showUpdate
                    // unchanged.
                    when (updateConfig.getString("updateType")) {
                        "normal" -> {
                            CommonClass.showUpdate = UpdateDialog.ShowUpdate.ShowNormalUpdate
                        }
                        "force" -> {
                            CommonClass.showUpdate = UpdateDialog.ShowUpdate.ShowForceUpdate
                        }
                    }
                }
            }

            callback?.remoteConfigInitialized()

        } catch (ignored: Exception) {
            callback?.remoteConfigInitialized()
        }
    }

    interface RemoteConfigCallBack {
        fun remoteConfigInitialized()
    }

}
