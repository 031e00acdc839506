/*
 * Process-wide singleton that holds the signed-in user, the loaded app keys, a shared document
 * list and many fixed string values, plus helpers used across screens. The user and appKeysClass
 * fields start null and are filled in elsewhere. The subscription checks, the word limit and the
 * process-id setter all read user, while checkUrls and checkIfNotAcknowledged only do their work
 * once appKeysClass is set. Other helpers hash strings and the signing certificate, build a
 * user-agent string, log analytics, show a blocking progress dialog and debounce clicks through
 * the shared mLastClickTime. Every field is a mutable var, so a value written from one screen is
 * what every other caller reads next.
 */
package com.calridor.Utills

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import com.google.firebase.analytics.FirebaseAnalytics
import com.calridor.R
import com.calridor.Google_UpdatedBilling.GoogleBillingFs
import com.calridor.KotlinExtensions.encodeBase64
import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.Model.DataModel
import com.calridor.Model.User
import com.calridor.customViews.CheckUrlsErrorDialog
import com.calridor.customViews.UpdateDialog

import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList

import kotlin.jvm.JvmStatic

object CommonClass {
    const val REQUEST_PERMISSION_CODE: Int = 1122

    @JvmStatic var passed_sec: Boolean = false
    /**
     * Stays null until assigned elsewhere; checkUrls and checkIfNotAcknowledged treat null as keys
     * not loaded yet and skip their work.
     */
    @JvmStatic var appKeysClass: UrlsUtil? = null
    /**
     * Null means no user object yet; every helper below checks it before dereferencing, and
     * initializeUserIfNull creates an empty one.
     */
    @JvmStatic var user: User? = null
    /**
     * One list instance shared by all callers, so adding to or clearing it affects every reader.
     */
    @JvmStatic var pdfDataArray: ArrayList<DataModel> = java.util.ArrayList()
    @JvmStatic var premiumCountry: Boolean = false


    /**
     * These string values are declared var, not const, so reassigning one changes it for every
     * reader in the process.
     */
    @JvmStatic var constUserObject = "UserObject"
    @JvmStatic var constUserArray = "UserArray"

    @JvmStatic var constSocialKey = "ConstSocialKey"
    @JvmStatic var constSocialUserName = "ConstSocialUserName"
    @JvmStatic var constSocialMedium = "ConstSocialMedium"
    @JvmStatic var googleSocialMedium = "google"
    @JvmStatic var fbSocialMedium = "fb"

    @JvmStatic var constReqHash = "ConstReqHash"

    @JvmStatic var constUserEmail = "ConstUserEmail"

    @JvmStatic var constProcessResult = "ProcessResult"

    @JvmStatic var constBasicPlanPrice = "BasicPlanPrice"
    @JvmStatic var constBasicPlanWords = "BasicPlanWords"
    @JvmStatic var constStandardPlanPrice = "StandardPlanPrice"
    @JvmStatic var constStandardPlanWords = "StandardPlanWords"
    @JvmStatic var constStandardPlanSaveHeading = "StandardPlanSaveHeading"
    @JvmStatic var constProPlanPrice = "ProPlanPrice"
    @JvmStatic var constProPlanWords = "ProPlanWords"
    @JvmStatic var constProPlanSaveHeading = "ProPlanSaveHeading"
    @JvmStatic var constEnterprisePlanPrice = "EnterprisePlanPrice"
    @JvmStatic var constEnterprisePlanWords = "EnterprisePlanWords"
    @JvmStatic var constEnterprisePlanSaveHeading = "EnterprisePlanSaveHeading"
    @JvmStatic var constFreeTrialWords = "FreeTrialWords"
    @JvmStatic var constPriceCurrency = "PriceCurrency"
    @JvmStatic var activeFreeTrialWordsAssignmentOnSgnUp = 1
    @JvmStatic var cacheKey = ""
    @JvmStatic var constDetailActivityType = "ProcessDetailsType"
    @JvmStatic var constContentDetails = "ContentDetails"
    @JvmStatic var constProcessDetails = "ProcessDetails"
    @JvmStatic var constSingleSentencePopulateData = "SingleSentencePopulateData"
    @JvmStatic var constProcessId = "ProcessId"
    @JvmStatic var constPlagiarizedPercent = "PlagiarizedPercent"
    @JvmStatic var constUniquePercent = "UniquePercent"
    @JvmStatic var appKeys = "appKeys"
    @JvmStatic var showUpdate = UpdateDialog.ShowUpdate.DoNotShowUpdate
    @JvmStatic var constJumpToInApp = "JumpToInApp"
    @JvmStatic var mLastClickTime: Long = 0
    @JvmStatic var INTERSTITIAL_AD_ID_1= "YOUR_INTERSTITIAL_AD_UNIT_ID"
    @JvmStatic var ADAPTIVE_BANNER_ID_1= "YOUR_ADAPTIVE_BANNER_AD_UNIT_ID"

    @JvmStatic
    fun isUserNull(): Boolean {
        return user == null
    }

    @JvmStatic var android_platform = "android"
    @JvmStatic var client_app = "1"
    @JvmStatic var constBasicPlanFreeTrial = "BasicPlanFreeTrial"
    @JvmStatic var constStandardPlanFreeTrial = "StandardPlanFreeTrial"
    @JvmStatic var constProPlanFreeTrial = "ProPlanFreeTrial"
    @JvmStatic var constEnterprisePlanFreeTrial = "EnterprisePlanFreeTrial"
    @JvmStatic var versionForNormalUpdate = "VersionForNormalUpdate"

    @JvmStatic
    fun isSubscribedUserServer(): Boolean {
        // Only exactly 1 counts as subscribed; 0 or any other value returns false, as does a null
        // user.
        return user != null && user!!.isSubscribed == 1
    }

    @JvmStatic
    fun isOldOrSubscribedUserServer(): Boolean {
        // True when either flag equals 1, so a former user who is not currently subscribed still
        // passes.
        return user != null && (user!!.isSubscribed == 1 || user!!.isOldUser == 1)
    }

    @JvmStatic
    fun isOldUserServer(): Boolean {
        return user != null && user!!.isOldUser == 1
    }

    @JvmStatic
    fun initializeUserIfNull() {
        if (user == null) {
            user = User()
        }
    }

    @JvmStatic
    fun md5(s: String): String {
        val MD5 = "MD5"
        try {
            // Create MD5 Hash
            val digest = MessageDigest.getInstance(MD5)
            digest.update(s.toByteArray())
            val messageDigest: ByteArray = digest.digest()

            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns a signed byte into 0..255 first; byte -1 becomes 255,
                // giving "ff" rather than "ffffffff".
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                // Pads single-digit values so every byte takes two characters; byte 10 gives "a",
                // padded to "0a".
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun hashKey(context: Context): String? {
        var hashKey: String? = null
        try {
            val info = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            if (info.signatures.size > 0) {
                val signature = info.signatures[0]
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // digest() resets the digest, so it is read only once
                hashKey = String(Base64.encode(md.digest(), 0))
                Log.e("HeXaKey", hashKey)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("name not found", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }
        return hashKey
    }

    /**
     * Rebuilt on every read, so it always carries the current SDK level and whatever cacheKey
     * holds at that moment.
     */
    val agentString: String
        @JvmStatic
        get() {
            val agent =
                "PlagiarismRedAndroid(org.exampleco.plagiarismchecker-Version::68.4-AndroidVersion::" + Build.VERSION.SDK_INT + "-Key::" + cacheKey + ")"
            Log.e("CacheKey", "" + agent)
            return agent
        }

    @JvmStatic
    fun checkUrls(activity: Activity, onSuccessMethod: () -> Unit) {
        if (CommonClass.appKeysClass != null) {
            onSuccessMethod()
        } else {
            // Showing a dialog on a finishing activity can throw because its window is being torn
            // down, so the dialog is skipped there.
            if (!activity.isFinishing) {
                CheckUrlsErrorDialog(activity).show()
            }
        }
    }


    @JvmStatic
    fun setUserProcessId(processId: String) {
        // With a null user the id is silently discarded.
        if (user != null) {
            user!!.processId = processId
        }
    }

    /**
     * Recomputed on each read from the current user: 10000 words when isSubscribed is 1, otherwise
     * 2000, including when no user is set.
     */
    val maxWordsPerQuery: Int
        @JvmStatic
        get() = if (isSubscribedUserServer()) {
            10000
        } else {
            2000
        }

    /**
     * The authority string must match a FileProvider declared in the manifest, and the file must
     * lie under its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    fun getUriFromFileThroughFileProvider(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(
            context,
            "org.exampleco.plagiarismchecker.fileprovider",
            file
        )
    }

    fun getScreenSize(activity: Activity): Point {
        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)
        return size
    }

    @JvmStatic
    fun logFirebaseViewEvent(eventName: String, context: Context, bundle: Bundle? = null) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.logEvent(eventName, bundle)
        Log.e("eventLog", eventName)
    }

    @JvmStatic
    fun logFirebaseUserProperty(
        userPropertyName: String,
        userPropertyValue: String,
        context: Context
    ) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        firebaseAnalytics.setUserProperty(userPropertyName, userPropertyValue)
    }


    /**
     * Returns Any, so callers must cast the result to the type they passed in.
     */
    fun getConditionalValue(condition: Boolean, value1: Any, value2: Any): Any {
        return if (condition) {
            value1
        } else {
            value2
        }
    }


    @JvmStatic
    fun checkIfNotAcknowledged(context: Context, activity: Activity, res: () -> Unit){

        val skuTitle = when {
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.basic_plan_v1)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.standard_plan_v1)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.pro_plan_v1)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.enterprise_plan_v1)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.basic_plan_new_price)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.pro_plan_new_price)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.enterprise_plan_new_price)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.basic_plan_new)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.pro_plan_new)
            GoogleBillingFs.isSubscribedSaved() -> context.getString(R.string.enterprise_plan_new)
            else -> ""
        }
                Log.e("ApiResult",skuTitle)
        if (skuTitle.isNotEmpty()){
            if (CommonClass.appKeysClass != null) {

                    Log.e("ApiResult",skuTitle)

                    // Without saved purchase data, or without loaded app keys, the method returns
                    // without calling res.
                    var purchasedData = GoogleBillingFs.getOnPurchasedValue()
                    if (purchasedData != null) {
                    // Sends the purchase's original JSON Base64-encoded, and invokes res only when
                    // the callback reports that words were set.
                    ApiCaller.assignWordsApiCall(activity, context,
                        purchasedData.originalJson.encodeBase64(), true) { areWordsSet ->
                        if (areWordsSet) res.invoke()
                    }
                    }
            }
        }else{
            Log.e("ApiResult","isSubscribedAndAcknowledged")
        }

    }



    @JvmStatic
    fun showAndProgressDialog(c: Context): Dialog {
            // Padding values are raw pixels, not dp, so the spacing looks smaller on denser
            // screens.
            val llPadding = 30
            val ll = LinearLayout(c)
            ll.orientation = LinearLayout.HORIZONTAL
            ll.setPadding(llPadding, llPadding, llPadding, llPadding)
            ll.gravity = Gravity.CENTER
            var llParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            llParam.gravity = Gravity.CENTER
            ll.layoutParams = llParam
            val progressBar = ProgressBar(c)
            progressBar.isIndeterminate = true
            progressBar.setPadding(0, 0, llPadding, 0)
            progressBar.layoutParams = llParam
            // A fresh params object is created for the text view so it does not share the instance
            // already attached to the layout and the progress bar.
            llParam =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            llParam.gravity = Gravity.CENTER
            val tvText = TextView(c)
            tvText.setTextSimple(c.getString(R.string.str_processing)+".....")
            tvText.setTextColor(Color.parseColor("#000000"))
            tvText.textSize = 15f
            tvText.layoutParams = llParam
            ll.addView(progressBar)
            ll.addView(tvText)
            val builder: AlertDialog.Builder = AlertDialog.Builder(c)
            builder.setCancelable(false)
            builder.setView(ll)
            val dialog: AlertDialog = builder.create()
            // The window attributes are changed after show() so the wrap-content size is applied
            // on top of the size the dialog sets when it is shown.
            dialog.show()
            val window: Window? = dialog.getWindow()
            if (window != null) {
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.getWindow()?.attributes)
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialog.getWindow()?.attributes = layoutParams
            }
            return dialog
    }
    @JvmStatic
    fun isClickTimeValid(callback: () -> Unit) {
        if (SystemClock.elapsedRealtime() - mLastClickTime > App.context.getResources()
                .getInteger(R.integer.click_time)
        ) {
            // The timestamp is updated only when the callback runs, so ignored taps do not extend
            // the waiting period.
            mLastClickTime = SystemClock.elapsedRealtime()
            callback.invoke()
        }
    }
}
