/*
 * Wraps Firebase Remote Config: the constructor stores the optional callback, applies fetch
 * settings, starts fetchAndActivate and registers in-app defaults. The callback receives the
 * config only after a successful fetch and activation; if that fails it is never called, and
 * getString reads whichever values are active on the shared instance.
 */
package com.calridor.Utills

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.calridor.R

class FirebaseRemoteConfigUtilsNew {


    var firebaseRemoteConfig: FirebaseRemoteConfig? = null
    var callback: RemoteConfigCallBacks? = null


    constructor(callback: RemoteConfigCallBacks?) {
        initialize(callback)
    }

    private fun initialize(callback: RemoteConfigCallBacks?) {
        callback?.let {
            this.callback = callback

        }
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Set minimum fetch interval (in seconds)
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(1000)
            .build()

        // Sets a minimum fetch interval of 1000 seconds, so a fetch within that window of the last
        // successful one is answered from cache.
        firebaseRemoteConfig!!.setConfigSettingsAsync(configSettings)

        firebaseRemoteConfig!!.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val showBannerAd=firebaseRemoteConfig!!.getBoolean("show_banner_ad")
                Log.d("testing_tag","succes "+showBannerAd)
              callback?.remoteConfigInitialized(firebaseRemoteConfig!!)
            }
        }

        // Set default values
        firebaseRemoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun getString(key: String): String? {
        return firebaseRemoteConfig?.getString(key)
    }
    interface RemoteConfigCallBacks {
        fun remoteConfigInitialized(firebaseRemoteConfig: FirebaseRemoteConfig)
    }
}
