/*
 * Holds endpoint and token strings that Gson fills from JSON, one field per key named in
 * @SerializedName. The class has a no-argument constructor, so the field initializers run before
 * parsing, and a key missing from the JSON leaves that field at its initial value. @Expose only
 * matters when the Gson instance is built to skip fields that lack it.
 */
package com.calridor.Utills

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UrlsUtil {

    @SerializedName("signInKey")
    @Expose
    val signIn: String = ""

    @SerializedName("signUpKey")
    @Expose
    val signUp: String = ""

    @SerializedName("activateUserKey")
    @Expose
    val activateUser: String = ""

    @SerializedName("resendActivationCodeKey")
    @Expose
    val resendActivationCode: String = ""

    @SerializedName("regenerateActivationCodeKey")
    @Expose
    val regenerateActivationCode: String = ""

    @SerializedName("allPlansKey")
    @Expose
    val allPlans: String = ""

    @SerializedName("updatePlanKey")
    @Expose
    val updatePlan: String = ""

    @SerializedName("getProfileKey")
    @Expose
    val getProfile: String = ""

    @SerializedName("uploadContentKey")
    @Expose
    val uploadContent: String = ""

    @SerializedName("checkProcessStateKey")
    @Expose
    val checkProcessState: String = ""

    @SerializedName("checkHistoryKey")
    @Expose
    val checkHistory: String = ""

    @SerializedName("getProcessDetailsKey")
    @Expose
    val getProcessDetails: String = ""

    @SerializedName("breakSentenceKey")
    @Expose
    val breakSentence: String = ""

    @SerializedName("checkPlagiarismKey")
    @Expose
    val checkPlagiarism: String = ""

    @SerializedName("shiftUserKey")
    @Expose
    val shiftUser: String = ""

    @SerializedName("forgotPassKey")
    @Expose
    val forgotPass: String = ""

    @SerializedName("updateProfileKey")
    @Expose
    val updateProfile: String = ""

    /**
     * The JSON keys from here through forceUpdateJson have no Key suffix, unlike those above, and
     * must match the JSON exactly.
     */
    @SerializedName("pdfExtract")
    @Expose
    val pdfExtract: String = ""

    @SerializedName("getPlansToken")
    @Expose
    val getPlansToken: String = ""

    @SerializedName("appToken")
    @Expose
    val appToken: String = ""

    @SerializedName("forceUpdateJson")
    @Expose
    val forceUpdateJson: String = ""

    /**
     * Unlike every other field, this one keeps a non-empty default when deleteAccountKey is absent
     * from the JSON.
     */
    @SerializedName("deleteAccountKey")
    @Expose
    val deleteAccount: String = "https://api.checker.example/v5/deleteAccount"
}
