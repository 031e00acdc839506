/*
 * Tells the user their words have run out and offers the in-app purchase screen. The jump button
 * dismisses the dialog, logs a user property naming this alert as the source and starts
 * inAppsScreen from the hosting activity; cancel only dismisses.
 */
package com.calridor.customViews

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.calridor.Payments.inAppsScreen
import com.calridor.R
import com.calridor.Utills.CommonClass

class WordsEndInAppDialog internal constructor(var c: Activity) : Dialog(
    c
) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.words_end_in_app_dialog)

        // A transparent window background lets the layout's own shape show instead of the default
        // frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        findViewById<TextView>(R.id.lessWordsDialogInAppJump).setOnClickListener {
            dismiss()
            // The property is recorded before the purchase screen opens, so that screen's visit is
            // tied to this alert as its source.
            CommonClass.logFirebaseUserProperty(
                context.getString(R.string.str_inAppFrom),
                context.getString(R.string.str_alert_words_end),
                context
            )
            c.startActivity(Intent(c, inAppsScreen::class.java))
        }

        findViewById<TextView>(R.id.lessWordsDialogCancel).setOnClickListener {
            dismiss()
        }
    }


}
