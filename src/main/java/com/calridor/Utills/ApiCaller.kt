/*
 * Sends form-encoded POST requests through one shared Volley queue and hands each reply to a
 * callback as a JSONObject. Each wrapper builds a single "raw_data" form field holding a JSON
 * string with the user's req_hash and token, then calls callApi. callApi shows an optional
 * progress dialog, cancels it on reply or error, and can show a message for the reply code. The
 * wrappers then branch on the "code" string: "200" means success and "105" logs the user out.
 * CommonClass.user and CommonClass.appKeysClass are read with !!, so both must be set before any
 * wrapper runs.
 */
package com.calridor.Utills

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.calridor.KotlinExtensions.encodeBase64
import com.calridor.Preferences.SharedPrefManager
import com.calridor.R
import org.json.JSONException
import org.json.JSONObject

object ApiCaller {

    /** The app's one request queue, made on first use and kept for the life of the process. */
    @JvmStatic
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(App.context) }

    /**
     * Queues the request and returns at once; the callback runs later. It gets the parsed reply,
     * or null when the body is not valid JSON, has no "code" field, or the request fails.
     */
    @JvmStatic
    fun callApi(
        context: Context,
        url: String,
        parametersLocal: Map<String, String>,
        showProgressDialog: Boolean,
        showResponseCodes: Boolean,
        callback: (JSONObject?) -> Unit
    ){

        // Both listeners capture this variable, so either one can close the dialog. It stays null
        // when no dialog was asked for.
        var progressDialog: Dialog?=null

        if (showProgressDialog){
            progressDialog = CommonClass.showAndProgressDialog(context)
        }

        val resp = Response.Listener<String> { response ->
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.cancel()
            }
            try {
                val jsonObject = JSONObject(response)
                Log.e("ApiResult",jsonObject.toString())
                // For example, a code of "RC200" is stripped to "200" and becomes 200 before it is
                // passed to Response_msgs.
                val code = jsonObject.getString("code")
                // keep only the digits of the response code
                val intCode =
                    Regex("[\\D]").replace(code, "").toInt()
                // The callback runs after the message is shown, so a wrapper's own toast appears
                // after any code message.
                if (showResponseCodes){
                    Response_msgs.responce(intCode, context)
                }
                callback(jsonObject)
            } catch (e: JSONException) {
                Log.e("ApiResult","try catch")
                callback(null)
                e.printStackTrace()
            }
        }

        // On any failure the user sees a toast and the callback gets null, so callers cannot tell
        // a network error from an unreadable reply.
        val errorListener = Response.ErrorListener { error ->
            Log.e("ApiResult","Error "+error.message)
            if (progressDialog != null && progressDialog.isShowing) {
                progressDialog.cancel()
            }
            var errorMsg = error.localizedMessage
            // Volley's NoConnectionError includes its class name in toString(), so this test
            // separates offline failures from every other kind.
            if (error.toString().contains("NoConnectionError")) {
                Toast.makeText(
                    context,
                    context.getString(R.string.interntPrb),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    context,
                    "" + context.getString(R.string.string_upload_fail),
                    Toast.LENGTH_LONG
                ).show()
                errorMsg?.let { Log.d("log Error Queries", it) }
            }
            callback(null)
        }

        val stringRequest = object : StringRequest(
            Request.Method.POST, url,
            resp, errorListener
        ) {
            // Volley form-encodes this map into the POST body. Every wrapper passes a single
            // "raw_data" entry.
            override fun getParams(): Map<String, String> {
                return parametersLocal
            }

            // Returning a new map replaces Volley's default headers with only these two.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["User-agent"] = CommonClass.agentString
                return params
            }
        }

        // With a backoff multiplier of 1.0, every retry waits the same 50 seconds instead of a
        // growing timeout.
        val socketTimeout = 50000 // 50 seconds
        val policy: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f)
        stringRequest.retryPolicy = policy
        requestQueue.add(stringRequest)
    }

    /**
     * Sends purchase receipt data to the updatePlan endpoint. The callback gets false only on code
     * 105, after logout and closing the activity. Any other non-200 code shows a toast and still
     * reports true. If the reply is null, the callback is never invoked.
     */
    @JvmStatic
    fun assignWordsApiCall(activity: Activity,context: Context, receiptData: String, showProgressDialog: Boolean, callback: (Boolean) -> Unit
    )
    {
        val hashMap = HashMap<String, String>()
        val paramMap: MutableMap<String, String> = HashMap()
        // Throws NullPointerException if no user is signed in.
        paramMap["token"] = CommonClass.user!!.token
        paramMap["req_hash"] = CommonClass.user!!.reqHash
        paramMap["ve_platform"] = CommonClass.android_platform
        paramMap["receipt_data"] = receiptData

        // Gson turns the map into one JSON object string, which the server receives as the value
        // of the single raw_data field.
        val json = Gson().toJson(paramMap)
        hashMap["raw_data"] = json

        callApi(context,CommonClass.appKeysClass!!.updatePlan,hashMap,showProgressDialog,true)
        { jsonObject->
            if (jsonObject!= null){
                // This is a substring test on the raw code string, so any code containing "200"
                // counts as success.
                if (jsonObject.getString("code").contains("200")){
                    callback(true)
                }else{
                    if (jsonObject.getString("code").contains("105")) {
                        SharedPrefManager.getInstance(context).logout()
                        Toast.makeText(context, context.getString(R.string.str_login_expired), Toast.LENGTH_LONG)
                            .show()
                        activity.finish()
                        callback(false)
                    }else{
                        Toast.makeText(context, context.getString(R.string.errorTryAgain), Toast.LENGTH_LONG)
                            .show()
                        callback(true)
                    }
                }
            }
        }
    }

    /**
     * Asks the server for the state of a process. On code 105 the user is logged out and the
     * activity is finished, but the callback is not called. Other failures call it with null.
     */
    @JvmStatic
    fun checkProcessState(activity: Activity,context: Context, processId: String, callback:(JSONObject?)-> Unit)
    {
        val hashMap = HashMap<String, String>()
        // The JSON is built by concatenation without escaping, so processId, token and req_hash
        // must not contain quotes or backslashes. "res" is sent as the number 0.
        hashMap["raw_data"] = "{\"req_hash\":\""+CommonClass.user!!.reqHash+"\",\"token\":\""+CommonClass.user!!.token+"\",\"process_id\":\""+processId+"\",\"res\":0}"
        callApi(context,CommonClass.appKeysClass!!.checkProcessState,hashMap,false,true)
        { jsonObject->
            if (jsonObject!= null){
                if (jsonObject.getString("code").contains("200")){
                    callback(jsonObject)
                }else{
                    if (jsonObject.getString("code").contains("105")) {
                        SharedPrefManager.getInstance(context).logout()
                        Toast.makeText(context, context.getString(R.string.str_login_expired), Toast.LENGTH_LONG)
                            .show()
                        activity.finish()
                    }else{
                        callback(null)
                        Toast.makeText(context, context.getString(R.string.errorTryAgain), Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }else{
                callback(null)
            }
        }
    }

    /**
     * Sends text to the breakSentence endpoint to be split into sentences. On code 105 it logs out
     * but neither finishes an activity nor calls the callback.
     */
    @JvmStatic
    fun breakIntoSentences(
        context: Context,
        langCod: String,
        data: String,
        callback: (JSONObject?)->Unit
    ){
        val hashMap = HashMap<String, String>()
        val paramMap: MutableMap<String, String> = HashMap()

        paramMap["req_hash"] = CommonClass.user!!.reqHash
        paramMap["token"] = CommonClass.user!!.token
        // The content is Base64-encoded by the encodeBase64 extension before it goes into the
        // JSON.
        paramMap["content"] = data.encodeBase64()
        paramMap["lang_format"] = "ltr"
        paramMap["lang"] = langCod
        val json = Gson().toJson(paramMap)
        hashMap["raw_data"] = json
        callApi(context,CommonClass.appKeysClass!!.breakSentence,hashMap,false,true)
        { jsonObject ->
            if (jsonObject!= null){
                if (jsonObject.getString("code").contains("200")){
                    callback(jsonObject)
                }else{
                    if (jsonObject.getString("code").contains("105"))
                    {
                        SharedPrefManager.getInstance(context).logout()
                        Toast.makeText(context, context.getString(R.string.str_login_expired), Toast.LENGTH_LONG)
                            .show()
                    }
                    else{
                        callback(null)
                    }
                }
            }else{
                callback(null)
            }
        }
    }

    /**
     * Requests a plagiarism check for a single query id within a content id. Null and non-105
     * failures give a null callback, and 105 logs out without calling back.
     */
    @JvmStatic
    fun checkPlagiarismOfBrokeSentences(
        context: Context,
        content_id:String,
        queryId:String,
        reCheck: Boolean,
        callback:(JSONObject?)-> Unit
    ){
        val hashMap = HashMap<String, String>()
        var rawData="{\"req_hash\":\""+CommonClass.user!!.reqHash+"\",\"token\":\""+CommonClass.user!!.token+"\",\"content_id\":\""+content_id+"\",\"query\":[\""+queryId+"\"]}"
        // The recheck variant is the same JSON plus "re_check" sent as the string "1", not a
        // number.
        if (reCheck)
        {
            rawData="{\"req_hash\":\""+CommonClass.user!!.reqHash+"\",\"token\":\""+CommonClass.user!!.token+"\",\"content_id\":\""+content_id+"\",\"query\":[\""+queryId+"\"],\"re_check\":\"1\"}"
        }
        hashMap["raw_data"] = rawData
        callApi(context,CommonClass.appKeysClass!!.checkPlagiarism,hashMap,false,true)
        { jsonObject ->
            if (jsonObject!= null){
                if (jsonObject.getString("code").contains("200")){
                    callback(jsonObject)
                }else{
                    if (jsonObject.getString("code").contains("105"))
                    {
                        SharedPrefManager.getInstance(context).logout()
                        Toast.makeText(context, context.getString(R.string.str_login_expired), Toast.LENGTH_LONG)
                            .show()
                    }
                    else{
                        callback(null)
                    }
                }
            }else{
                callback(null)
            }
        }
    }

    /**
     * Fetches history starting at the offset "from" and passes the callback both the reply and its
     * code string.
     */
    @JvmStatic
    fun checkHistory(
        activity: Activity,
        context: Context,
        from: Int,
        callback: (JSONObject?, String?)-> Unit
    ){

        val hashMap = HashMap<String, String>()
        val paramMap: MutableMap<String, Any> = HashMap()

        paramMap["req_hash"] = CommonClass.user!!.reqHash
        paramMap["token"] = CommonClass.user!!.token
        paramMap["from"] = from
        val json = Gson().toJson(paramMap)
        hashMap["raw_data"] = json
        // Response codes are turned off here because the block below shows them only for the first
        // requests.
        callApi(context,CommonClass.appKeysClass!!.checkHistory,hashMap,true,false)
        { jsonObject ->
            if (jsonObject!= null){
                val code = jsonObject.getString("code")
                val intCode =
                    Regex("[\\D]").replace(code, "").toInt()

                // Only for from of 0 or 1 is the code message shown, so later loads, such as from
                // = 20, stay silent.
                if (from==0 || from==1)
                {
                    Response_msgs.responce(intCode, context)
                }
                if (code.contains("200")){
                    callback(jsonObject,code)
                }else{
                    // Code 116 is passed back with its JSON like a success, so the caller can
                    // handle it, for example as an empty result.
                    if (code.contains("116")){
                        callback(jsonObject,code)
                    }
                    else if (code.contains("105")) {
                        SharedPrefManager.getInstance(context).logout()
                        Toast.makeText(context, context.getString(R.string.str_login_expired), Toast.LENGTH_LONG)
                            .show()
                        activity.finish()
                    }else{
                        callback(null,null)
                        Toast.makeText(context, context.getString(R.string.errorTryAgain), Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }else{
                callback(null,null)
            }
        }
    }

}
