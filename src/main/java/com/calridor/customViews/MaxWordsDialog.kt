/*
 * Shows a notice whose subheading includes the word limit from CommonClass.maxWordsPerQuery, with
 * a single button that only dismisses.
 */
package com.calridor.customViews

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.R
import com.calridor.Utills.CommonClass

class MaxWordsDialog internal constructor(var c: Activity) : Dialog(
    c
) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.max_words_dialog_layout)
        // Clearing the window background leaves the layout's own drawable as the visible shape.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The sentence is assembled at runtime from two string resources with the limit between
        // them, separated by single spaces, so it reflects the current value of maxWordsPerQuery
        // whenever the dialog is created.
        findViewById<TextView>(R.id.maxWordsDialogSubHeading).setTextSimple(context.getString(R.string.str_uo) + " " + CommonClass.maxWordsPerQuery + " " + context.getString(R.string.strlajsdf))

        findViewById<TextView>(R.id.maxWordsDialogOk).setOnClickListener {
            dismiss()
        }

    }


}
