/*
 * Shows the progress and outcome of a plagiarism check and passes button presses to an
 * OnClickInterface set by the caller. The caller shows the dialog with showDialog, which runs
 * onCreate and inflates the layout, and then calls setDataOfDialog on each update or
 * setDataOfDialogForError on failure. Those two methods and the retry click switch the same
 * progress bar, detail, retry and status views between the in-progress, complete and error states.
 */
package com.calridor.customViews

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.calridor.KotlinExtensions.getRoundOffDecimals
import com.calridor.KotlinExtensions.goneView
import com.calridor.KotlinExtensions.setDateToday
import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.KotlinExtensions.setTextWithCondition
import com.calridor.KotlinExtensions.visibleCustom
import com.calridor.KotlinExtensions.visibleView
import com.calridor.R
import com.calridor.Utills.CommonClass
import kotlin.math.roundToInt

class PlagiarismResultDialog internal constructor(var c: Activity) : Dialog(
    c
) {

    /**
     * Stays null until the caller assigns it; the safe calls then skip the callback.
     */
    var onClickInterface: OnClickInterface? = null
    /**
     * Set after the first setDataOfDialog call, so later updates keep the first date instead of
     * rewriting it.
     */
    private var dateAssigned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.plag_result_dialog)
        // With cancelling turned off, back and outside touches are ignored; only the cross and the
        // view-detail button close the dialog.
        setCancelable(false)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        findViewById<TextView>(R.id.resultDialogViewDetailButton).setOnClickListener {
            CommonClass.logFirebaseViewEvent(
                context.getString(R.string.event_viewResultBtnCheckPlagDialog),
                context,
                null
            )
            // The dialog is dismissed before the callback runs, so the listener can open another
            // screen without this dialog remaining on top.
            dismiss()
            onClickInterface?.viewDetailPressed()
        }

        findViewById<RelativeLayout>(R.id.resultDialogCross).setOnClickListener {
            CommonClass.logFirebaseViewEvent(
                context.getString(R.string.event_crossCheckPlagDialog),
                context,
                null
            )
            dismiss()

        }

        // The views switch to the in-progress state before the callback runs, and the dialog stays
        // open so the next setDataOfDialog or error call can update it.
        findViewById<TextView>(R.id.resultDialogRetryButton).setOnClickListener {
            findViewById<ProgressBar>(R.id.resultDialogProgressBar).visibleView()
            findViewById<TextView>(R.id.resultDialogViewDetailButton).goneView()
            findViewById<TextView>(R.id.resultDialogRetryButton).goneView()
            findViewById<TextView>(R.id.resultDialogInProgressButton).setTextSimple(
                context.getString(
                    R.string.str_in_progress
                )
            )

            onClickInterface?.retryButtonPressed()
        }

    }


    /**
     * Calling show again while the dialog is already visible is skipped; the first show also runs
     * onCreate, which the setters need for their views.
     */
    fun showDialog() {
        if (!isShowing) {
            show()
        }
    }

    /**
     * The views exist only after onCreate has set the layout, so this must follow showDialog. Any
     * state other than exactly "complete" counts as still running.
     */
    fun setDataOfDialog(
        totalPercent: Double,
        plagiarizedPercent: Double,
        uniquePercent: Double,
        processStateLocal: String,
        numberOfWords: Int
    ) {

        // The rounded total drives the bar; when it rounds to 0 (for example 0.4), 1 is used
        // instead, while 37.6 gives 38.
        findViewById<ProgressBar>(R.id.mainActivityProgressBar).progress =
            CommonClass.getConditionalValue(totalPercent.roundToInt() == 0, 1, totalPercent.roundToInt()) as Int

        findViewById<ProgressBar>(R.id.resultDialogProgressBar).visibleCustom(processStateLocal != "complete")
        // Retry is hidden on every data update, which also clears a retry button left visible by
        // an earlier error.
        findViewById<TextView>(R.id.resultDialogRetryButton).goneView()
        findViewById<TextView>(R.id.resultDialogViewDetailButton).visibleCustom(processStateLocal == "complete")
        findViewById<TextView>(R.id.resultDialogInProgressButton).setTextWithCondition(
            processStateLocal == "complete",
            context.getString(R.string.str_completed),
            context.getString(R.string.str_in_progress)
        )

        findViewById<TextView>(R.id.resultDialogPlPercentage).setTextSimple(plagiarizedPercent.getRoundOffDecimals() + "%")
        findViewById<TextView>(R.id.resultDialogUnPercentage).setTextSimple(uniquePercent.getRoundOffDecimals() + "%")

        if (!dateAssigned) {
            findViewById<TextView>(R.id.resultDialogDate).setDateToday()
            dateAssigned = true
        }

        // The threshold is strict: exactly 2000 words gets the shorter-wait text, and 2001 gets
        // the please-wait text.
        if (numberOfWords > 2000) {

            findViewById<TextView>(R.id.resultDialogDescription).text =
                context.getString(R.string.str_please_wait_it_may_take_few_minutes_to_complete)
        } else {
            findViewById<TextView>(R.id.resultDialogDescription).text =
                context.getString(R.string.str_less_than_2000_words_string)
        }


    }

    /**
     * Puts the dialog in the error state: the progress bar and view-detail button are hidden and
     * retry is shown, so the user's only next step is retry or the cross.
     */
    fun setDataOfDialogForError() {

        findViewById<ProgressBar>(R.id.resultDialogProgressBar).goneView()
        findViewById<TextView>(R.id.resultDialogViewDetailButton).goneView()
        findViewById<TextView>(R.id.resultDialogRetryButton).visibleView()
        findViewById<TextView>(R.id.resultDialogInProgressButton).setTextSimple(context.getString(R.string.str_error))


    }

    interface OnClickInterface {
        fun viewDetailPressed()
        fun retryButtonPressed()
    }


}
