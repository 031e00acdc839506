/*
 * Shows a prompt that either restarts the app or simply closes. Confirming dismisses the dialog,
 * starts the Splash activity as the root of a fresh task and finishes the hosting activity;
 * cancelling only dismisses.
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
import com.calridor.R
import com.calridor.activities.Splash

class CheckUrlsErrorDialog internal constructor(var c: Activity) : Dialog(
    c
) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.check_urls_dialog_layout)

        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        findViewById<TextView>(R.id.checkUrlsDialogOk).setOnClickListener {
            dismiss()
            restartApp()
        }

        findViewById<TextView>(R.id.checkUrlsDialogCancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the existing task before Splash starts, so going back
     * cannot reach old screens; finishing c also ends the hosting activity.
     */
    private fun restartApp() {
        val i = Intent(c, Splash::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(i)
        c.finish()
    }


}
