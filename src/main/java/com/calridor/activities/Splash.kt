/*
 * Runs the app's launch screen. It logs a view event, starts a remote-config fetch with this
 * activity as the callback, and then takes one of two routes. With the "showOpenAds" extra it
 * shows the shared app-open ad and finishes when that ad ends. Otherwise, after 500 ms, it sends
 * the user to sign-up or the main screen, first waiting for an open ad if one is loading or
 * available. Alongside this, a 5-second background thread and the remote-config callback (which
 * may start a profile POST) each set a completion flag, and jumpOnNextScreen is called by
 * whichever step sees all three flags true. onStart asks the shared open ad to load for non-pro
 * users.
 */
package com.calridor.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.calridor.Model.User
import com.calridor.Preferences.SharedPrefManager
import com.calridor.R
import com.calridor.Utills.ApiCaller
import com.calridor.Utills.App
import com.calridor.Utills.CommonClass
import com.calridor.Utills.FirebaseRemoteConfigUtils
import com.calridor.Utills.OpenAdsShowCallBack
import com.calridor.Utills.PreferenceUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class Splash : AppCompatActivity(), FirebaseRemoteConfigUtils.RemoteConfigCallBack, OpenAdsShowCallBack {
    /**
     * Each of these three flags only ever goes from false to true. After each step sets its own
     * flag it checks the other two, so the last of the three to finish is the one that calls
     * jumpOnNextScreen.
     */
    var splashTimeDone: Boolean = false
    var getProfileApiDone: Boolean = false
    var remoteConfigDone: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonClass.logFirebaseViewEvent(getString(R.string.event_splash_s_view), this@Splash, null)
        // Passing this as the callback makes remoteConfigInitialized below run once the config is
        // ready, and that in turn may start getProfileApi.
        FirebaseRemoteConfigUtils(this@Splash, this)
        setContentView(R.layout.activity_splash)
        // On the ad path this activity is the ad's callback, so dismissal or a show failure simply
        // finishes it. Only the other branch schedules gotoNextScreen.
        if (intent.hasExtra("showOpenAds")){
            App.openAppAd?.updateCallBack(this@Splash)
            App.openAppAd?.showAdIfAvailable()
        }else{
            startDelay()
        }
        SharedPrefManager.getInstance(applicationContext).initializeUser()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Minimum splash duration; moves on once profile and remote config are also done
        val t: Thread = object : Thread() {
            override fun run() {
                try {
                    // Sleeping here blocks this worker thread, not the UI thread. The splash-time
                    // flag is set only after the full 5000 ms has passed.
                    sleep(5000)
                    splashTimeDone = true
                    if (getProfileApiDone && remoteConfigDone) {
                        Log.e("elseCond", "in getProfle api - thread")
                        CommonClass.passed_sec = true
                        jumpOnNextScreen()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        t.start()
    }

    /**
     * Handler() binds to the calling thread's looper. Because this is called from onCreate,
     * gotoNextScreen runs on the main thread about 500 ms later.
     */
    private fun startDelay() {
        Handler().postDelayed({
            gotoNextScreen()
        }, 500)
    }

    fun jumpOnNextScreen() {

    }

    fun getProfileApi() {
        // The !! relies on remoteConfigInitialized calling this only after it has checked that
        // appKeysClass is non-null.
        val getProfileApi = CommonClass.appKeysClass!!.getProfile
        val listener = Response.Listener<String> { response ->
            try {
                val jsonMainObject = JSONObject(response)
                Log.e("ApiResult", jsonMainObject.getString("code"))
                // This is a substring match, so a code such as "2001" also takes the success path.
                // Success is checked before "105", so a code containing both counts as success.
                if (jsonMainObject.getString("code").contains("200")) {
                    // The parsed user is saved through userLogin before the flag is set, so the
                    // stored user is updated before any next-screen step that follows.
                    val userDataObj = jsonMainObject.getJSONObject("data").getJSONObject("userData")
                    val userObj = User()
                    userObj.initializeBySingleUserDataObject(userDataObj)
                    SharedPrefManager.getInstance(applicationContext).userLogin(userObj)
                    getProfileApiDone = true
                    if (splashTimeDone && remoteConfigDone) {
                        Log.e("elseCond", "in getProfle api - If")
                        CommonClass.passed_sec = true
                        jumpOnNextScreen()
                    }
                } else if (jsonMainObject.getString("code").contains("105")) {
                    SharedPrefManager.getInstance(applicationContext).logout()
                    Toast.makeText(this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show()
                    this@Splash.finish()
                } else {
                    getProfileApiDone = true
                    if (splashTimeDone && remoteConfigDone) {
                        Log.e("elseCond", "in getProfle api - else")
                        jumpOnNextScreen()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                getProfileApiDone = true
                if (splashTimeDone && remoteConfigDone)
                    jumpOnNextScreen()
            }

            Log.d("response plag", response)
        }
        val errorlistener = Response.ErrorListener { error: VolleyError ->
            error.message?.let { Log.e("ApiResult", it) }
            getProfileApiDone = true
            if (splashTimeDone && remoteConfigDone) {
                jumpOnNextScreen()
            }
        }

        // The form body has a single field, raw_data, holding JSON. For example,
        // raw_data={"req_hash":"…","token":"…"}. CommonClass.user must be non-null by the time
        // Volley builds the body.
        val stringrequest = object : StringRequest(Request.Method.POST, getProfileApi, listener, errorlistener) {
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val innerObj: MutableMap<String, String> = HashMap()
                innerObj["req_hash"] = CommonClass.user!!.reqHash
                innerObj["token"] = CommonClass.user!!.token
                val jsonRaw: String = Gson().toJson(innerObj)
                params["raw_data"] = jsonRaw
                return params
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["User-agent"] = CommonClass.agentString
                return headers
            }
        }
        val queue = ApiCaller.requestQueue
        // Each attempt may wait up to 50000 ms before Volley retries, using the library's default
        // retry count and backoff multiplier.
        stringrequest.setRetryPolicy(DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        queue.add(stringrequest)
    }

    private fun jumpCodeRefactored() {
        if (!SharedPrefManager.getInstance(this@Splash).isLoggedIn) {
            Log.e("SplashResult", "" + SharedPrefManager.getInstance(this@Splash).isLoggedIn)
            Log.e("SplashResult", "SignUp")
            val intent = Intent(baseContext, SignUpandLogin::class.java)
            intent.putExtra(CommonClass.constJumpToInApp, true)
            startActivity(intent)
            this@Splash.finish()
        } else {
            Log.e("SplashResult", "SignedIn")
            Log.e("SplashResult", SharedPrefManager.getInstance(this@Splash).user.email)
            startActivity(Intent(baseContext, NavDrawerNDMain::class.java))
            this@Splash.finish()
        }
    }

    /**
     * remoteConfigDone is set first so the checks below can see it. The profile request runs only
     * for a logged-in user when the app keys are present; in every other case the profile step is
     * marked done at once.
     */
    override fun remoteConfigInitialized() {
        remoteConfigDone = true
        if (SharedPrefManager.getInstance(this@Splash).isLoggedIn) {
            if (CommonClass.appKeysClass != null) getProfileApi() else {
                getProfileApiDone = true
                if (splashTimeDone && remoteConfigDone) {
                    jumpOnNextScreen()
                }
            }
        } else {
            getProfileApiDone = true
            if (splashTimeDone && remoteConfigDone) {
                jumpOnNextScreen()
            }
        }
    }

    /**
     * isShowingAd is true between the show and dismiss callbacks of the ad this activity
     * registered for itself.
     */
    var isShowingAd: Boolean = false
    var onResumeCalledCounter = 0
    override fun onAdDismissedFullScreenContent() {
        isShowingAd = false
        finish()
    }

    override fun onAdFailedToLoad() {
    }

    override fun onAdFailedToShowFullScreenContent() {
        finish()
    }

    override fun onAdShowedFullScreenContent() {
        isShowingAd = true
    }

    /**
     * Pro users go straight to routing. A loading ad gets a callback that routes on dismissal or
     * on any failure; being shown routes nowhere, so the screen changes only once the ad closes.
     * An available ad gets the same callback and is then shown. With no ad at all, routing happens
     * at once.
     */
    private fun gotoNextScreen() {
        if (PreferenceUtils.userProOrNot) {
            Log.d("splash_tag", "ad is loading")
            jumpToMainScreen()
        } else {
            if (App.openAppAd != null && App.openAppAd!!.isLoadingAd) {
                Log.d("splash_tag", "ad is loading: ")
                App.openAppAd?.updateCallBack(object : OpenAdsShowCallBack {
                    override fun onAdDismissedFullScreenContent() {
                        jumpToMainScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent() {
                        jumpToMainScreen()
                    }

                    override fun onAdFailedToLoad() {
                        jumpToMainScreen()
                    }

                    override fun onAdShowedFullScreenContent() {

                    }
                })
            } else if (App.openAppAd != null && App.openAppAd!!.isAdAvailable()) {
                Log.d("splash_tag", "ad is available: ")
                App.openAppAd?.updateCallBack(object : OpenAdsShowCallBack {
                    override fun onAdDismissedFullScreenContent() {
                        jumpToMainScreen()
                    }

                    override fun onAdFailedToShowFullScreenContent() {
                        Log.d("splash_tag", "onAdFailedToShowFullScreenContent: ")
                        jumpToMainScreen()
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("splash_tag", "onAdShowedFullScreenContent: ")
                    }

                    override fun onAdFailedToLoad() {
                        Log.d("splash_tag", "onAdFailedToLoad: ")
                        jumpToMainScreen()
                    }
                })
                App.openAppAd!!.showAdIfAvailable()
            } else {
                Log.d("splash_tag", "else Ads is not available")
                jumpToMainScreen()
            }
        }



    }

    /**
     * Chooses the next screen by login state and passes constJumpToInApp=true to sign-up. Calling
     * finish() removes the splash, so pressing back does not return to it.
     */
    private fun jumpToMainScreen() {
        Log.d("jumpScreenCalled", "jumpToMainScreen: ${SharedPrefManager.getInstance(this@Splash).isLoggedIn}")
        if (!SharedPrefManager.getInstance(this@Splash).isLoggedIn) {
            Log.e("SplashResult", "" + SharedPrefManager.getInstance(this@Splash).isLoggedIn)

            Log.e("SplashResult", "SignUp")
            val intent = Intent(this@Splash, SignUpandLogin::class.java)
            intent.putExtra(CommonClass.constJumpToInApp, true)
            this@Splash.startActivity(intent)
            this@Splash.finish()
        } else {
            Log.e("SplashResult", "SignedIn")
            Log.e("SplashResult", SharedPrefManager.getInstance(this@Splash).getUser().email)
            this@Splash.startActivity(Intent(this@Splash, NavDrawerNDMain::class.java))
            this@Splash.finish()
        }
    }

    /**
     * Non-pro users request an ad load here. onStart follows onCreate before the 500 ms post
     * fires, so gotoNextScreen can find that load still in progress. The two log branches only
     * report whether an ad was already loaded.
     */
    override fun onStart() {
        super.onStart()
        if (PreferenceUtils.userProOrNot) {
            Log.d("onStartSplash", "Starting User is Pro")
        } else {
            if (App.openAppAd != null) {
                App.openAppAd?.loadAd()
            }
            if (App.openAppAd != null && App.openAppAd!!.isAdAvailable()) {
                Log.d("onStartSplash", "Ads is Already Loaded")
            } else {
                Log.d("onStartSplash", "Loading ad")
            }
        }
    }
}
