/*
 * Shows the user's plagiarism-check history, plus a card for a check that is running or has just
 * finished. Subscribers get the overlay removed and completed records loaded page by page through
 * checkHistoryNew; the scroll listener asks for further pages while isLoadingR and isLastPageR
 * allow it. Non-subscribers see placeholder rows behind a blurred overlay with an upgrade button,
 * whose result (request 5000) re-checks the subscription and reloads. The running card is fed two
 * ways: the singleton's callback pushes percentages, and a repeating timer polls the server every
 * four seconds while the screen is resumed and the user has a process id.
 */
package com.calridor.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.calridor.Adapters.OldProcessAdapter
import com.calridor.Google_UpdatedBilling.GoogleBillingFs
import com.calridor.KotlinExtensions.goneView
import com.calridor.KotlinExtensions.setDateToday
import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.KotlinExtensions.visibleCustom
import com.calridor.KotlinExtensions.visibleView
import com.calridor.Model.ProcessHistory
import com.calridor.Payments.inAppsScreen
import com.calridor.Preferences.SharedPrefManager
import com.calridor.R
import com.calridor.Utills.ApiCaller
import com.calridor.Utills.CheckPlagiarismSingleton
import com.calridor.Utills.CommonClass
import com.calridor.Utills.PaginationListener
import kotlinx.android.synthetic.main.activity_history.*
import org.json.JSONObject

class HistoryActivity : AppCompatActivity() {
    lateinit var processAdapter: OldProcessAdapter
    var timeCounter: CountDownTimer? = null
    /**
     * Copied once in onCreate and never updated, so it still holds the id after polling clears the
     * user's processId on completion; the running-card click relies on that difference.
     */
    private var runningProcessTempId = ""
    /**
     * Set once the first singleton callback has written today's date, so later callbacks leave the
     * date alone.
     */
    private var dateAssigned = false
    /**
     * Shared with the scroll listener: true while a history request is in flight, so scrolling
     * does not start a second one.
     */
    var isLoadingR = false
    /**
     * Set only when the server answers with the 116 code; it stops the listener from asking for
     * more pages.
     */
    var isLastPageR = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        runningProcessTempId = CommonClass.user!!.processId
        // Swallows clicks so the blurred content behind the overlay stays inactive
        historyBlurContentLayout.setOnClickListener { }
        processAdapter = OldProcessAdapter(this)
        historyOldProcessRecyclerView.adapter = processAdapter
        checkRunningProcessLayout()
        if (GoogleBillingFs.isSubscribedSaved()) {
            historyBlurLayout.goneView()
            historyBlurContentLayout.goneView()
            CommonClass.checkUrls(this) {
                // The start offset is one past what the adapter reports; with 10 reported items
                // the request starts at 11.
                checkHistoryNew(processAdapter.getItemCountWithProcessRunning() + 1)
            }
        } else {
            // Non-subscribers see placeholder rows instead of a server request; the overlay below
            // hides them.
            processAdapter.setDummyData()
            historyBlurLayout.visibleView()
            historyBlurContentLayout.visibleView()
        }
        historyUpgradeToPro.setOnClickListener {
            CommonClass.logFirebaseUserProperty(
                getString(R.string.str_inAppFrom), getString(R.string.str_history_actv_pro_btn), this
            )
            // Request code 5000 is the one onActivityResult checks before reloading.
            startActivityForResult(Intent(this, inAppsScreen::class.java), 5000)
        }
        Log.e("CrashCheck", "D")
        processAdapter.onClickInterface = (object : OldProcessAdapter.OnClick {
            override fun onClick(position: Int) {
                val intent = Intent(this@HistoryActivity, HistoryContentActivity::class.java)
                intent.putExtra(CommonClass.constDetailActivityType, CommonClass.constContentDetails)
                intent.putExtra(CommonClass.constProcessResult, processAdapter.getData(position))
                startActivity(intent)
            }
        })
        historyBack.setOnClickListener { finish() }
        historyRunningProcess.setOnClickListener {
            Log.e("ProcessA", "A")
            // A non-empty captured id means a process existed when the screen opened. If the
            // user's processId has since been cleared by polling, the process finished and its
            // details open by id; otherwise it is still running and the wait dialog shows.
            if (runningProcessTempId != "") {
                Log.e("ProcessA", "B")
                if (CommonClass.user!!.processId == "") {
                    Log.e("ProcessA", "C")
                    val intent = Intent(this, HistoryContentActivity::class.java)
                    intent.putExtra(CommonClass.constDetailActivityType, CommonClass.constProcessDetails)
                    intent.putExtra(CommonClass.constProcessId, runningProcessTempId)
                    startActivity(intent)
                } else {
                    Log.e("ProcessA", "D")
                    alertProcessRunningDialog()
                }
            } else if (CheckPlagiarismSingleton.processState == CheckPlagiarismSingleton.ProcessState.COMPLETED) {
                Log.e("ProcessA", "E")
                val processHistory = ProcessHistory()
                processHistory.setPlagiarizedPercentage(CheckPlagiarismSingleton.plagiarizedPercentage)
                processHistory.setUniquePercentage(CheckPlagiarismSingleton.uniquePercentage)
                processHistory.setContentId(CheckPlagiarismSingleton.contentId.toString())
                val intent = Intent(this, HistoryContentActivity::class.java)
                intent.putExtra(CommonClass.constDetailActivityType, CommonClass.constContentDetails)
                intent.putExtra(CommonClass.constProcessResult, processHistory)
                startActivity(intent)
            } else {
                Log.e("ProcessA", "F")
                alertProcessRunningDialog()
            }
        }
        // The cast throws ClassCastException unless the list's layout manager is a
        // LinearLayoutManager.
        val linearLayoutManager = historyOldProcessRecyclerView.layoutManager as LinearLayoutManager
        historyOldProcessRecyclerView.addOnScrollListener(object :
            PaginationListener(linearLayoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPageR
            }

            override fun isLoading(): Boolean {
                return isLoadingR
            }

            override fun loadMoreItems() {
                historyActivityLoadingLayout.visibleView()
                CommonClass.checkUrls(this@HistoryActivity) {
                    checkHistoryNew(processAdapter.getItemCountWithProcessRunning() + 1)
                }
            }
        })

        // The callback holds this activity; onDestroy sets it back to null.
        CheckPlagiarismSingleton.plagiarismCheckingResponseHistory = (object :
            CheckPlagiarismSingleton.PlagiarismCheckingResponse {
            override fun changeDetails(
                processState: Int,
                plagiarizedPercentage: Double,
                uniquePercentage: Double,
                sentenceBreak: Boolean
            ) {
                historyOldProcessDescription.setTextSimple("")
                // The bar shows the two percentages added and truncated, e.g. 30.5 + 40.2 = 70.7
                // becomes 70.
                historyOldProcessProgressBar.progress =
                    ((plagiarizedPercentage + uniquePercentage).toInt())
                historyInProgressProcessLayout.visibleView()
                if (processState == CheckPlagiarismSingleton.ProcessState.RUNNING) {
                    historyOldProcessInProgressButton.setText(R.string.str_in_progress)
                } else {
                    historyOldProcessInProgressButton.setText(R.string.str_completed)
                }
                if (!dateAssigned) {
                    historyOldProcessDate.setDateToday()
                    dateAssigned = true
                }
                historyOldProcessDescription.text =
                    CheckPlagiarismSingleton.queryFirstSentence
            }
        })
        clearAlreadyRunningProcessData()
    }

    /**
     * Marks loading before the request and clears it in the callback. The response is classified
     * by substrings of the returned url string: "200" means a page of records, "116" means there
     * are no more pages.
     */
    fun checkHistoryNew(start: Int) {
        isLoadingR = true
        historyActivityLoadingLayout.goneView()
        ApiCaller.checkHistory(
            this,
            this,
            start
        ) { obj: JSONObject?, url: String? ->
            isLoadingR = false
            if (obj != null && url != null) {
                if (url.contains("200")) {
                    isLastPageR = false
                    val historyList = ArrayList<ProcessHistory>()
                    val data = obj.getJSONArray("data")
                    Log.e("ApiResult", "size" + data.length())
                    for (i in 0 until data.length()) {
                        val temp = Gson().fromJson(
                            data[i].toString(),
                            ProcessHistory::class.java
                        )
                        // Only complete records go into the list; any other status is taken as the
                        // running process, whose text fills the card while the user still has a
                        // process id.
                        if (temp.status == "complete") {
                            historyList.add(temp)
                        } else {
                            if (CommonClass.user!!.processId != "") {
                                historyOldProcessDescription.text = temp.content
                            }
                            processAdapter.processCounter = 1
                        }
                    }
                    // Appends to what the adapter already holds, which is why later offsets grow
                    // with its item count.
                    processAdapter.addAdapterData(historyList)
                } else if (url.contains("116")) {
                    isLastPageR = true
                }
            } else {
                // On a missing object or url the loader is hidden and isLastPageR is left
                // unchanged, so a later scroll can retry.
                historyActivityLoadingLayout.goneView()
                isLoadingR = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the purchase screen triggers the refresh.
        if (resultCode == RESULT_OK && requestCode == 5000) {
            checkRunningProcessLayout()
            // Here the server-side subscription check decides, whereas onCreate uses the saved
            // flag.
            if (CommonClass.isSubscribedUserServer()) {
                historyBlurLayout.goneView()
                historyBlurContentLayout.goneView()
                // Clearing first makes the count-based offset start again from the first page.
                processAdapter.clearData()
                CommonClass.checkUrls(this) {
                    checkHistoryNew(processAdapter.getItemCountWithProcessRunning() + 1)
                }
            } else {
                processAdapter.setDummyData()
                historyBlurLayout.visibleView()
                historyBlurContentLayout.visibleView()
            }
        }
    }

    /**
     * 400000 ms with 4000 ms ticks gives 100 polls per run, and onFinish restarts the timer, so
     * polling repeats until cancelled. An existing timer is cancelled and restarted rather than
     * replaced, so repeated onResume calls keep a single timer.
     */
    private fun checkProcessStateAfterEveryFourSeconds() {
        if (timeCounter == null) {
            timeCounter = object : CountDownTimer(400000, 4000) {
                override fun onTick(l: Long) {
                    checkProcessStateNew()
                }

                override fun onFinish() {
                    this.start()
                }
            }
            timeCounter?.start()
        } else {
            timeCounter?.cancel()
            timeCounter?.start()
        }
    }

    /**
     * Reads data.status.process_status and total_perc for the user's current process id and
     * updates the running card.
     */
    fun checkProcessStateNew() {
        ApiCaller.checkProcessState(this, this, CommonClass.user!!.processId)
        { obj: JSONObject? ->
            if (obj != null) {
                try {
                    val checkResult = obj.getJSONObject(
                        "data"
                    ).getJSONObject("status")
                    val process_status = checkResult.getString("process_status")
                    val total_perc = checkResult.getDouble("total_perc")
                    val runningProcessPercentage = total_perc.toInt()
                    // A zero result is shown as 1, e.g. 0.6% truncates to 0 and the bar shows 1.
                    // The conditional helper's result is cast to Int.
                    historyOldProcessProgressBar.progress = CommonClass.getConditionalValue(
                        runningProcessPercentage == 0, 1, runningProcessPercentage
                    ) as Int
                    // On completion polling stops and the user's processId is cleared. The user is
                    // saved through SharedPrefManager so the cleared id is kept there as well.
                    if (process_status == "complete") {
                        timeCounter?.cancel()
                        CommonClass.setUserProcessId("")
                        SharedPrefManager.getInstance(applicationContext)
                            .userLogin(
                                CommonClass.user
                            )
                        historyOldProcessInProgressButton.setText(R.string.str_completed)
                    } else {
                        historyOldProcessInProgressButton.setText(R.string.str_in_progress)
                    }
                } catch (ex: Exception) {
                    if (timeCounter != null) {
                        timeCounter!!.cancel()
                    }
                }
            } else {
                if (timeCounter != null) {
                    timeCounter!!.cancel()
                }
            }
        }
    }

    override fun onResume() {
        val processID = CommonClass.user!!.processId
        // Polling starts only when the user has a process id; onPause cancels it, so it never runs
        // while the screen is hidden.
        if (processID.isNotEmpty()) {
            checkProcessStateAfterEveryFourSeconds()
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        timeCounter?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The singleton keeps no reference to this finished screen.
        CheckPlagiarismSingleton.plagiarismCheckingResponseHistory = null
    }

    private fun alertProcessRunningDialog() {
        AlertDialog.Builder(this).setTitle(getString(R.string.str_have_partience) + "!").setMessage(
            getString(R.string.str_we_are_evaluating)
        ).setPositiveButton(
            getString(R.string.ok)
        ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }.show()
    }

    /**
     * The card shows while the singleton reports RUNNING; otherwise it shows whenever the user
     * still has a process id. The return is true only when both hold.
     */
    fun checkRunningProcessLayout(): Boolean {
        var returnType = true
        historyInProgressProcessLayout.visibleCustom(
            CheckPlagiarismSingleton.processState == CheckPlagiarismSingleton.ProcessState.RUNNING
        )
        if (CheckPlagiarismSingleton.processState != CheckPlagiarismSingleton.ProcessState.RUNNING) {
            historyInProgressProcessLayout.visibleCustom(
                CommonClass.user!!.processId.isNotEmpty()
            )
        }
        if (CommonClass.user!!.processId.isEmpty()
            || CheckPlagiarismSingleton.processState != CheckPlagiarismSingleton.ProcessState.RUNNING
        ) {
            returnType = false
        }
        return returnType
    }

    /**
     * Resets the card to a blank in-progress state with the bar at 1, ready for the callback or
     * the polling to fill it.
     */
    fun clearAlreadyRunningProcessData() {
        historyOldProcessProgressBar.progress = 1
        historyOldProcessDate.text = ""
        historyOldProcessDescription.text = ""
        historyOldProcessInProgressButton.setText(R.string.str_in_progress)
    }
}
