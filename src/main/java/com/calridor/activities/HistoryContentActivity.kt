/*
 * Shows the sentence-by-sentence results of a plagiarism check in an expandable list. The results
 * are loaded either for a saved content record or for a process id, depending on an intent extra
 * read in onCreate. Each of the two POST requests parses its response into the same three
 * collections: every result row, the rows flagged unique, and a map from each non-unique row to
 * its URL list. A toggle swaps which row list the adapter shows. The PDF button passes the list
 * currently shown to the PDF screen through a static field on CommonClass, or opens the purchase
 * screen when the subscription check fails. One progress dialog is created on first use and reused
 * by both requests.
 */
package com.calridor.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.calridor.R
import com.calridor.Adapters.ExpandableListAdapter2
import com.calridor.KotlinExtensions.getRoundOffDecimals
import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.KotlinExtensions.goneView
import com.calridor.KotlinExtensions.visibleView
import com.calridor.Model.DataModel
import com.calridor.Model.ProcessHistory
import com.calridor.Payments.inAppsScreen
import com.calridor.Preferences.SharedPrefManager
import com.calridor.Utills.ApiCaller
import com.calridor.Utills.CommonClass
import com.calridor.Utills.Response_msgs

import org.json.JSONException
import org.json.JSONObject

class HistoryContentActivity: AppCompatActivity() {
    /**
     * Null until the first showProgressDialog call stores the dialog; later calls reuse it.
     */
    var progressDialog: Dialog? = null
    lateinit var listAdapter: ExpandableListAdapter2
    /**
     * Every parsed row, in response order; both request handlers only append to it, and nothing in
     * this class clears it.
     */
    val listDataHeader: ArrayList<DataModel> = ArrayList()
    /**
     * The subset of rows whose unique field equals the string "true", shown when the toggle is on.
     */
    val listDataHeaderUnique: ArrayList<DataModel> = ArrayList()
    /**
     * Only non-unique rows get an entry here, so rows in listDataHeaderUnique have no child URL
     * list for the adapter.
     */
    var listDataChild: HashMap<DataModel, List<String>> = HashMap()
    /**
     * Starts as the content-details mode and is overwritten from the intent in onCreate before
     * anything reads it.
     */
    private var activityType = CommonClass.constContentDetails

    /**
     * Assigned only in content-details mode; getHistoryContent's getParams reads its contentId, so
     * that request must only run in that mode.
     */
    lateinit var processResult: ProcessHistory
    /**
     * Decides which header list the adapter shows and which list is handed to the PDF screen.
     */
    var showUnique = false

    /**
     * Comes from the intent in content-details mode and from the response in process mode;
     * forwarded to GeneratePdfActivity.
     */
    var plagiarizedPercent = 0.0
    var uniquePercent = 0.0
    /**
     * Set only in process mode, where it is posted as process_id.
     */
    var processId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_content)

        // Starts at 0%; neither request writes this view afterwards.
        findViewById<TextView>(R.id.unidentifiedPercnt).text = "0%"
        // The unchecked cast throws if the extra is missing or is not a String.
        activityType = intent.getSerializableExtra(CommonClass.constDetailActivityType) as String
        // Content-details mode takes the percentages straight from the ProcessHistory in the
        // intent, so the refresh control is hidden.
        if (activityType == CommonClass.constContentDetails) {
            findViewById<TextView>(R.id.historyContentRefresh).goneView()
            processResult  = intent.getSerializableExtra(CommonClass.constProcessResult) as ProcessHistory
            plagiarizedPercent = processResult.plagiarizedPercentage
            uniquePercent = processResult.uniquePercentage

            findViewById<TextView>(R.id.plegpercent).setTextSimple(processResult.plagiarizedPercentage.getRoundOffDecimals() + "%")
            findViewById<TextView>(R.id.unqpercent).setTextSimple(processResult.uniquePercentage.getRoundOffDecimals() + "%")
            // getHistoryContent runs only when checkUrls invokes this callback, after
            // processResult has been set above.
            CommonClass.checkUrls(this) {getHistoryContent()}
        } else {
            // Process mode hides the PDF button until a response reports process_status
            // "complete".
            findViewById<ImageView>(R.id.take_pdf).goneView()
            findViewById<TextView>(R.id.historyContentRefresh).visibleView()
            processId = intent.getSerializableExtra(CommonClass.constProcessId) as String
            // Loads once on open; the refresh control repeats the same request, and its rows are
            // appended to the lists already filled.
            getProcessDetailsContent()

            findViewById<TextView>(R.id.historyContentRefresh).setOnClickListener {
                getProcessDetailsContent()
            }
        }
        findViewById<TextView>(R.id.notificatioN).goneView()
        findViewById<ProgressBar>(R.id.progressBar1).goneView()

        // Each tap builds a new adapter over the other header list; both adapters share the same
        // listDataChild map.
        findViewById<ImageView>(R.id.btnshowUnique).setOnClickListener {
            if (showUnique) {
                findViewById<ImageView>(R.id.btnshowUnique).setImageResource(R.drawable.switch_off)
                showUnique = false
                listAdapter = ExpandableListAdapter2(this@HistoryContentActivity, listDataHeader, listDataChild,false)
                findViewById<ExpandableListView>(R.id.lvExp).setAdapter(listAdapter)
            } else {
                findViewById<ImageView>(R.id.btnshowUnique).setImageResource(R.drawable.switch_on)
                showUnique = true
                listAdapter = ExpandableListAdapter2(this@HistoryContentActivity, listDataHeaderUnique, listDataChild,false)
                findViewById<ExpandableListView>(R.id.lvExp).setAdapter(listAdapter)
            }
        }

        // Non-subscribed users are sent to the purchase screen instead of the PDF screen.
        findViewById<ImageView>(R.id.take_pdf).setOnClickListener {
            CommonClass.logFirebaseViewEvent(getString(R.string.event_clearTextBtnMainScreen),this,null)
            if (CommonClass.isOldOrSubscribedUserServer()) {
                val intent = Intent(this@HistoryContentActivity, GeneratePdfActivity::class.java)
                intent.putExtra(CommonClass.constPlagiarizedPercent, plagiarizedPercent)
                intent.putExtra(CommonClass.constUniquePercent, uniquePercent)
                // The list goes through the static CommonClass.pdfDataArray field, so the PDF
                // screen receives the same list object rather than a copy in the intent.
                if (showUnique){
                    CommonClass.pdfDataArray = listDataHeaderUnique
                }else{
                    CommonClass.pdfDataArray = listDataHeader
                }
                startActivity(intent)
            }else{
                // Records the screen the purchase flow was opened from before starting it.
                CommonClass.logFirebaseUserProperty(getString(R.string.str_inAppFrom), getString(R.string.str_history_content_take_pdf), this)
                startActivity(Intent(this, inAppsScreen::class.java))
            }
        }
    }

    /**
     * Posts the stored contentId to the getProcessDetails endpoint and expects a "data" array of
     * result rows.
     */
    private fun getHistoryContent() {
        showProgressDialog()
        // The !! throws if the app keys have not been loaded into CommonClass.
        val url: String = CommonClass.appKeysClass!!.getProcessDetails
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url,
            Response.Listener { response ->
                try {
                    // The dialog is dismissed first so it closes on every branch, including the
                    // 105 branch that finishes the activity.
                    dismissProgressDialog()
                    // Read the status code from the response and show the matching message.
                    val mainObject = JSONObject(response)
                    val code = mainObject.getString("code")
                    // Removes every non-digit before parsing, so "E105" becomes 105; toInt throws
                    // NumberFormatException if the code holds no digits.
                    val codeinIntegerForRespnce = code.replace("[\\D]".toRegex(), "").toInt()
                    Response_msgs.responce(codeinIntegerForRespnce, this)
                    //Getting the response of the what we have posted to the server.
                    Log.e("ApiResult", code)
                    Log.e("ApiResult", response)

                    // Matches "200" anywhere in the code string, not only an exact "200".
                    if (mainObject.getString("code").contains("200")) {
                        val jsonArray = mainObject.getJSONArray("data")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val dataModel = DataModel()
                            dataModel.mapJson(jsonObject)
                            // Every row goes into the full list; it then goes either into the
                            // unique list or into the child map, never both.
                            listDataHeader.add(dataModel)

                            //add unique
                            if (dataModel.unique == "true") {
                                listDataHeaderUnique.add(dataModel)
                            } else {
                                // A non-unique row's children are its urlarray, which the adapter
                                // shows as the row's expandable entries.
                                listDataChild.put(
                                    dataModel, dataModel.urlarray
                                )
                            }
                            Log.e("ApiResult", "S" + i + " " + dataModel.query)
                        }
                        Log.e("ApiResult", listDataHeader.toString())
                        Log.e("ApiResult", "size: " + listDataHeader.size)
                        // A fresh adapter is built over the full list with the final flag false.
                        listAdapter = ExpandableListAdapter2(this@HistoryContentActivity,listDataHeader,listDataChild,false)
                        findViewById<ExpandableListView>(R.id.lvExp).setAdapter(listAdapter)
                    } else if (mainObject.getString("code").contains("105")) {
                        // Code 105 is handled as an expired login: local login state is cleared, a
                        // message is shown and the screen closes.
                        SharedPrefManager.getInstance(applicationContext)
                            .logout()
                        Toast.makeText(this,getString(R.string.str_login_expired),Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    // The dialog was normally dismissed already; dismissProgressDialog checks
                    // isShowing, so calling it again does nothing.
                    dismissProgressDialog()
                    e.printStackTrace()
                }
                Log.d("response plagiarism", response)
            },
            Response.ErrorListener { error: VolleyError ->
                dismissProgressDialog()
                if (error.message != null) {
                    Log.e("ApiResult", error.message.toString())
                }
                val errorString = error.localizedMessage
                // Checks the error's text for Volley's NoConnectionError class name, so it needs
                // no instanceof test.
                if (error.toString().contains("NoConnectionError")) {
                    Toast.makeText(this,getString(R.string.interntPrb),Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this,"" + resources.getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show()
                    if (errorString != null) {
                        Log.d("log Error Queries", errorString)
                    }
                }
            }) {
            //this is the part, that adds the header to the request
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap<String, String>()
                // Matches the form encoding Volley applies to the map returned by getParams.
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["User-agent"] = CommonClass.agentString
                return params
            }

            // here is your parameters
            override fun getParams(): Map<String, String> {
                // The body is a single form field, raw_data, holding a JSON object built by Gson;
                // user!! throws if no user is stored.
                val params: MutableMap<String, String> = HashMap<String, String>()
                val jsonRawData = HashMap<String, Any>()
                jsonRawData["req_hash"] = CommonClass.user!!.reqHash
                jsonRawData["token"] = CommonClass.user!!.token
                jsonRawData["cid"] = processResult.contentId
                val str_raw_data = Gson().toJson(jsonRawData)
                params["raw_data"] = str_raw_data
                return params
            }
        }

        val requestQueue = ApiCaller.requestQueue
        // Each attempt waits up to 50000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(stringRequest)
    }

    /**
     * Posts processId to the checkProcessState endpoint and expects a "data" object holding a
     * "status" object and a "result" array of rows.
     */
    private fun getProcessDetailsContent() {
        showProgressDialog()
        val url: String = CommonClass.appKeysClass!!.checkProcessState
        val stringRequest: StringRequest = object : StringRequest(Method.POST, url,
            Response.Listener { response ->
                try {
                    // Read the status code from the response and show the matching message.
                    dismissProgressDialog()
                    val mainObject = JSONObject(response)
                    val code = mainObject.getString("code")
                    val codeinIntegerForRespnce = code.replace("[\\D]".toRegex(), "").toInt()
                    Response_msgs.responce(codeinIntegerForRespnce, this)
                    //Getting the response of the what we have posted to the server.
                    Log.e("ApiResult", code)
                    Log.e("ApiResult", response)

                    if (mainObject.getString("code").contains("200")) {
                        val dataJsonObject = mainObject.getJSONObject("data")
                        val statusJsonObject = dataJsonObject.getJSONObject("status")
                        // getDouble throws JSONException if a percentage is missing, which the
                        // catch below handles.
                        val pleg: Double = statusJsonObject.getDouble("plag_perc")
                        val unique: Double = statusJsonObject.getDouble("unique_perc")

                        val state: String = statusJsonObject.getString("process_status")
                        // These fields override the initial zeros so the PDF screen gets the
                        // server's percentages.
                        plagiarizedPercent = pleg
                        uniquePercent = unique
                        findViewById<TextView>(R.id.plegpercent).setTextSimple(pleg.getRoundOffDecimals() + "%")
                        findViewById<TextView>(R.id.unqpercent).setTextSimple(unique.getRoundOffDecimals() + "%")
                        val jsonArray = dataJsonObject.getJSONArray("result")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val dataModel = DataModel()
                            dataModel.mapJson(jsonObject)
                            // Rows are split the same way as in getHistoryContent: all rows here,
                            // and each row into either the unique list or the child map.
                            listDataHeader.add(dataModel)

                            //add unique
                            if (dataModel.unique == "true") {
                                listDataHeaderUnique.add(dataModel)
                            } else {
                                listDataChild.put(
                                    dataModel,
                                    dataModel.urlarray
                                )
                            }
                            Log.e("ApiResult", "D" + i + " " + dataModel.query)



                        }

                        // Only the exact string "complete" shows the PDF button; any other state
                        // keeps it hidden.
                        if (state == "complete") {
                            findViewById<ImageView>(R.id.take_pdf).visibleView()
                        } else {
                            findViewById<ImageView>(R.id.take_pdf).goneView()
                        }
                        Log.e("ApiResult", listDataHeader.toString())
                        Log.e("ApiResult", "size: " + listDataHeader.size)
                        // The list is rebuilt from the full list, whichever list the toggle showed
                        // before.
                        listAdapter = ExpandableListAdapter2(this@HistoryContentActivity,listDataHeader,listDataChild,false)
                        findViewById<ExpandableListView>(R.id.lvExp).setAdapter(listAdapter)

                    } else if (mainObject.getString("code").contains("105")) {
                        // Same expired-login handling as in getHistoryContent for code 105.
                        SharedPrefManager.getInstance(applicationContext)
                            .logout()
                        Toast.makeText(this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show()
                        finish()
                    } else {
                        Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show()
                    }
                } catch (e: JSONException) {
                    dismissProgressDialog()
                    e.printStackTrace()
                }
                Log.d("response plagiarism", response)
            },
            Response.ErrorListener { error: VolleyError ->
                dismissProgressDialog()
                if (error.message != null) {
                    Log.e("ApiResult", error.message.toString())
                }
                val errorString = error.localizedMessage
                if (error.toString().contains("NoConnectionError")) {
                    Toast.makeText(this,getString(R.string.interntPrb),Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this,"" + resources.getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show()
                    if (errorString != null) {
                        Log.d("log Error Queries", errorString)
                    }
                }
            }) {
            //this is the part, that adds the header to the request
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["User-agent"] = CommonClass.agentString
                return params
            }

            // here is your parameters
            override fun getParams(): Map<String, String> {
                // Same raw_data form field as getHistoryContent, but it carries process_id and res
                // in place of cid.
                val params: MutableMap<String, String> = HashMap<String, String>()
                val jsonRawData = HashMap<String, Any>()
                jsonRawData["req_hash"] = CommonClass.user!!.reqHash
                jsonRawData["token"] = CommonClass.user!!.token
                jsonRawData["process_id"] = processId
                jsonRawData["res"] = 1
                val str_raw_data = Gson().toJson(jsonRawData)
                params["raw_data"] = str_raw_data
                return params
            }
        }

        val requestQueue = ApiCaller.requestQueue
        // Same 50000 ms timeout and default retry policy as the content request.
        stringRequest.retryPolicy = DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        requestQueue.add(stringRequest)
    }

    /**
     * RESULT_OK is set before finishing, so a caller that started this screen for a result
     * receives OK when the user goes back.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    /**
     * The first call stores the dialog that CommonClass returns; later calls show the stored one
     * again.
     */
    private fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CommonClass.showAndProgressDialog(this)
        } else if (progressDialog != null) {
            progressDialog!!.show()
        }
    }
    /**
     * The safe call skips the work when no dialog exists yet, and the isShowing check makes
     * repeated calls do nothing.
     */
    private fun dismissProgressDialog() {
        progressDialog?.apply {
            if (isShowing) dismiss()
        }
    }

}
