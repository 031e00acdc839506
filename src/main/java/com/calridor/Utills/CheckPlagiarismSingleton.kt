/*
 * Splits submitted text into sentences through a server call, then checks those sentences one at a
 * time and accumulates plagiarized and unique percentages. All progress lives in mutable fields of
 * this singleton, so breakAndCheckPlagiarism must succeed first: it fills sentencesIds, contentId
 * and the per-sentence weight that the checking methods read. Each sentence's response callback
 * starts the request for the next sentence, so sentences go strictly in order. After each step,
 * the state code and both percentages are pushed to whichever of the two listeners is set.
 */
package com.calridor.Utills

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.calridor.R
import com.calridor.Preferences.SharedPrefManager
import com.calridor.KotlinExtensions.getBooleanIfOne

import java.util.ArrayList

import kotlin.jvm.JvmStatic

object CheckPlagiarismSingleton {

    /**
     * Optional progress listeners; while null, updates for that screen are simply skipped.
     */
    @JvmStatic
    var plagiarismCheckingResponseMainScreen: PlagiarismCheckingResponse? = null
    @JvmStatic
    var plagiarismCheckingResponseHistory: PlagiarismCheckingResponse? = null

    /**
     * Integer state codes passed as the first argument of changeDetails.
     */
    object ProcessState{
        var NO_PROCESS=0
        var RUNNING = 1
        var COMPLETED = 2
        var ERROR_STOPPED = 3
    }

    /**
     * Starts as COMPLETED, so no run appears active before the first check.
     */
    @JvmStatic
    var processState = ProcessState.COMPLETED
    /**
     * Holds at most the first 100 characters of the submitted text, e.g. 100 of a 250-character
     * text or all of a 40-character one.
     */
    @JvmStatic
    var queryFirstSentence = ""
    var plagiarizedPercentage = 0.0
    var uniquePercentage = 0.0
    @JvmStatic
    var contentId = 0
    private var totalValidSentences: Int = 0
    lateinit var sentencesIds: ArrayList<String>
    /**
     * Index into sentencesIds of the next sentence to check; it only advances after a non-null
     * response.
     */
    var counterCheckPlagiarismSentences: Int = 0

    @JvmStatic
    fun breakAndCheckPlagiarism(context: Context, langCode: String, dataText: String, callback: () -> Unit) {


        // The caller's callback runs before the response is inspected, whether or not the request
        // returned anything.
        ApiCaller.breakIntoSentences(context, langCode, dataText) {
            callback()
            if (it != null) {
                // Any response whose code does not contain "200" ends here, with no state change
                // and no message.
                if (it.getString("code").contains("200")) {

                        queryFirstSentence = dataText.substring(0,100.coerceAtMost(dataText.length))
                        // The list is created before clearData because clearData calls clear() on
                        // it, which would throw on a lateinit list that was never set.
                        sentencesIds = ArrayList()
                        clearData()

                        val jsonObject = it.getJSONObject("data").getJSONObject("RES")
                        val remainingWords = jsonObject.getInt("remaining_words")
                        contentId = jsonObject.getInt("content_id")
                        totalValidSentences = jsonObject.getInt("valid_sentences")

                        // Each checked sentence adds this weight to one total, e.g. 4 valid
                        // sentences give 25.0, so 3 plagiarized and 1 unique end at 75.0 and 25.0.
                        percentageValueOfOneSentence = 100.toDouble() / totalValidSentences

                        val jsonArray = jsonObject.getJSONArray("sentence_ids")
                        for (i in 0 until jsonArray.length())
                            sentencesIds.add(jsonArray.getString(i))

                        //user_used_words change
                        Log.e("wordsUsed", "check plagirism function -> " + remainingWords)
                        // Stores the server's remaining word count on the user, then persists that
                        // user to preferences.
                        CommonClass.user!!.setRemainingWordsWithCheck(remainingWords)
                        CommonClass.user!!.updateUsedWordsWithCheck()

                        SharedPrefManager.getInstance(App.context).userLogin(CommonClass.user)
                        Log.e("wordsUsed", "check plagirism function -> " + "breakAndCheckPlagiarism")
                        //check plag

                        processState = ProcessState.RUNNING
                        // Starts at index 0 after clearData(); an empty sentence_ids array leaves
                        // nothing to check, so the check is complete at once.
                        if (sentencesIds.isEmpty()) processState = ProcessState.COMPLETED
                        else recursiveCheckPlagiarism(context)
                        // Reports with sentenceBreak true, marking the update as the one that
                        // follows sentence splitting.
                        plagiarismCheckingResponseMainScreen?.changeDetails(
                            processState,
                            plagiarizedPercentage,
                            uniquePercentage,true
                        )
                        plagiarismCheckingResponseHistory?.changeDetails(
                            processState,
                            plagiarizedPercentage,
                            uniquePercentage,true
                        )
                }
            } else
                Toast.makeText(context, context.getString(R.string.str_internet_issue), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Receives the state code, both running percentages, and whether the update comes from
     * splitting (true) or from a sentence check (false).
     */
    interface PlagiarismCheckingResponse {

        fun changeDetails(processState: Int, plagiarizedPercentage: Double, uniquePercentage: Double, sentenceBreak: Boolean)
    }

    /**
     * Percentage that one sentence contributes; zero until a split sets it.
     */
    private var percentageValueOfOneSentence=0.0

    @JvmStatic
    fun retryCheckPlagiarismOfBrokeSentences(context: Context){
        processState = ProcessState.RUNNING
        // Resumes at the current counter; reCheck is true only for this first resent request, as
        // the recursion uses the default.
        recursiveCheckPlagiarism(context, true)
    }

    // Checks the current sentence and continues with the next one until all are done
    fun recursiveCheckPlagiarism(context: Context, reCheck: Boolean = false) {

        // Requires counterCheckPlagiarismSentences to be below sentencesIds.size, otherwise the
        // index lookup throws.
        ApiCaller.checkPlagiarismOfBrokeSentences(
            context,
            contentId.toString(),
            sentencesIds[counterCheckPlagiarismSentences], reCheck
        ) {

            if (it != null) {
                // Only the first element of data is read; its is_plag string is parsed as an int
                // and decides which total gets the weight.
                if ((
                        it.getJSONArray("data").getJSONObject(0).getString("is_plag").toInt()
                    ).getBooleanIfOne()
                ) {
                    Log.e("ApiResult", "Plag")
                    plagiarizedPercentage += percentageValueOfOneSentence
                }else {
                    Log.e("ApiResult", "Unique")
                    uniquePercentage += percentageValueOfOneSentence
                }

                // Advanced only after counting, so a failed request leaves the index on the
                // unchecked sentence for a retry.
                counterCheckPlagiarismSentences++



                Log.e("ApiResult", "$plagiarizedPercentage $uniquePercentage $percentageValueOfOneSentence")

                // More sentences remain: listeners get an interim update and the next request
                // starts from inside this callback.
                if (counterCheckPlagiarismSentences < sentencesIds.size) {

                    plagiarismCheckingResponseMainScreen?.changeDetails(
                        processState,
                        plagiarizedPercentage,
                        uniquePercentage, false
                    )
                    plagiarismCheckingResponseHistory?.changeDetails(
                        processState,
                        plagiarizedPercentage,
                        uniquePercentage, false
                    )
                    recursiveCheckPlagiarism(context)
                } else{
                    processState = ProcessState.COMPLETED
                    plagiarismCheckingResponseMainScreen?.changeDetails(
                        processState,
                        plagiarizedPercentage,
                        uniquePercentage, false
                    )
                    plagiarismCheckingResponseHistory?.changeDetails(
                        processState,
                        plagiarizedPercentage,
                        uniquePercentage, false
                    )
                }

            } else{
                // A null response stops the chain as ERROR_STOPPED, keeping the counter and totals
                // so retryCheckPlagiarismOfBrokeSentences can resume.
                processState = ProcessState.ERROR_STOPPED
                plagiarismCheckingResponseMainScreen?.changeDetails(
                    processState,
                    plagiarizedPercentage,
                    uniquePercentage, false
                )
                plagiarismCheckingResponseHistory?.changeDetails(
                    processState,
                    plagiarizedPercentage,
                    uniquePercentage, false
                )
            }
        }

    }

    /**
     * Resets every counter, total and the weight, leaving processState at COMPLETED until the
     * caller sets RUNNING.
     */
    private fun clearData(){
        counterCheckPlagiarismSentences=0
        sentencesIds.clear()
        contentId=0
        totalValidSentences=0
        percentageValueOfOneSentence=0.0
        plagiarizedPercentage=0.0
        uniquePercentage=0.0
        counterCheckPlagiarismSentences=0
        processState = ProcessState.COMPLETED
    }

}
